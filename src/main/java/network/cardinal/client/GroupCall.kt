package network.cardinal.client

import android.os.PowerManager
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import java.util.HashMap
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.delay
import org.json.JSONArray
import org.json.JSONObject

/** A group call: up to four faces share the screen, a face can be pinned to keep it large, and
 *  the viewer's own camera is a small preview in a corner of one of the tiles. What is drawn is
 *  recorded in `video.drawn`. */
@Composable
fun GroupCallPage(app: AppModel, video: CallVideo, name: String) {
    // What actually hit the screen this frame.
    val frameState = remember(video) { mutableStateOf<Layout?>(null) }
    var frame by frameState
    val facesState = remember(video) { mutableStateOf<Map<Id, ImageBitmap>>(emptyMap()) }
    var faces by facesState
    val mineState = remember(video) { mutableStateOf<ImageBitmap?>(null) }
    var mine by mineState
    // The size and on-screen position of the room the faces are laid out in.
    val roomState = remember { mutableStateOf(IntSize.Zero) }
    val room by roomState
    val roomAtState = remember { mutableStateOf(Offset.Zero) }
    val reticleState = remember(video) { mutableStateOf<Crop?>(null) }
    var reticle by reticleState
    val gap = with(LocalDensity.current) { 6.dp.toPx() }.toDouble()

    // About 15 frames a second. Everything below is drained here, in one place, so the layout
    // and the bitmaps agree about which frame they show.
    LaunchedEffect(video) {
        while (true) {
            delay(66)
            // A room nobody has measured yet has no faces to place.
            if (room.width > 1 && room.height > 1) {
                // Metered connections pass a cap of 1 instead of 2.
                val cap = if (video.metered) Level.SMALL else Level.LARGE
                val next = video.faces.layout(room.width.toDouble(), room.height.toDouble(), PHONE_FACES, cap,
                    System.nanoTime() / 1_000_000, gap)
                video.levels.set(next.levels())
                // The viewport follows the largest tile, so the picture asked for is the size it
                // is drawn at.
                val speaker = if (video.showingAny) next.largest() else null
                if (speaker != null) {
                    // The size is in pixels, rounded to whole numbers.
                    video.viewport(speaker.rect.w.roundToInt(), speaker.rect.h.roundToInt())
                }
                // Only a layout change recomposes the faces.
                if (next != frame) frame = next
            }
            // Read after the update above, so the pictures kept match the layout just set.
            val wanted = frame?.tiles?.map { it.voice }?.toSet() ?: emptySet()
            // New pictures are taken in, and pictures of faces that are no longer laid out are
            // dropped.
            var updated: HashMap<Id, ImageBitmap>? = null
            // Iterates over a copy of the keys because entries are removed inside the loop; a key
            // already taken elsewhere is skipped.
            for (voice in video.pictures.keys.toList()) {
                val bytes = video.pictures.remove(voice) ?: continue
                (updated ?: HashMap(faces).also { updated = it })[voice] = bytes.asImageBitmap()
            }
            // Copy-on-write: the map is copied at most once per tick and state is assigned only if
            // something changed. With no layout yet, wanted is empty and every picture is dropped.
            if (faces.keys.any { it !in wanted }) {
                (updated ?: HashMap(faces).also { updated = it }).keys.retainAll(wanted)
            }
            updated?.let { faces = it }
            // Pictures of anyone the video no longer shows go too.
            if (faces.keys.any { !video.shows(it) }) {
                faces = faces.filterKeys { video.shows(it) }
            }
            // Keeps the last self picture while the camera is on but no new one has arrived; it is
            // cleared as soon as the camera is off.
            mine = if (video.camera) video.mine.get()?.asImageBitmap() ?: mine else null
            reticle = video.reticle.get()
            // A camera failure is reported once and then cleared.
            video.trouble.getAndSet(null)?.let { app.cameraFailed(it) }
        }
    }

    // The proximity sensor blanks the screen only while the phone is held to the ear: no
    // speaker, no camera and no faces on the screen.
    val near = rememberNearLock()
    val atEar = !app.speaker && !app.cameraOn && faces.isEmpty()
    // Keyed on atEar, so when the phone leaves the ear the old effect's onDispose releases the
    // lock before any new acquire. The count never passes one, and the lock is never held without
    // a timeout past that change or past leaving the screen.
    DisposableEffect(near, atEar) {
        if (atEar && near != null) near.acquire()
        // Releasing a lock that is not held throws, hence the isHeld check.
        onDispose { if (near != null && near.isHeld) near.release() }
    }

    // In landscape the dock does not cover the room, so nothing is lifted.
    val wide = LocalConfiguration.current.run { screenWidthDp > screenHeightDp }
    val fading = rememberFading(wide)
    // The height of one row of the dock, known before anything has been measured.
    val rowPx = with(LocalDensity.current) { 72.dp.toPx() }.toDouble()
    Scaffold { pad ->
        BoxWithConstraints(fading.watch(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(pad))) {
            // The room with the video line and the dock; the host measures the room for the loop
            // above.
            with(GroupCallPageBoxContent(wide, fading, rowPx, roomState, roomAtState, app, video, name,
                frameState, facesState, mineState, reticleState)) { invoke() }
        }
    }
}

/** The proximity lock of a call's page, created once for the life of the page. It is null on devices
 *  without a proximity sensor lock, and then the screen is never blanked. */
@Composable
internal fun rememberNearLock(): PowerManager.WakeLock? {
    val context = LocalContext.current
    return remember {
        val power = context.getSystemService(PowerManager::class.java)!!
        if (power.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK))
            power.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "cardinal:near")
        else null
    }
}

@Composable
internal fun FacesRoom(
    app: AppModel, video: CallVideo,
    frame: Layout?, faces: Map<Id, ImageBitmap>, mine: ImageBitmap?,
    reticle: Crop?,
    name: String, roomAt: Offset, roomHeight: Double, lift: Double, fading: Fading
) {
    val tiles = frame?.tiles ?: emptyList()
    // There is no early return: the loop below runs over nothing, and a layout with no tiles is
    // still reported.
    if (tiles.isEmpty()) {
        // Nobody to show yet.
        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Avatar(name.take(1).uppercase(), 112, app.callPicture)
            Spacer(Modifier.height(12.dp))
            Text("Waiting to hear from the others", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
    tiles.forEach { tile ->
        key(tile.voice) {
            // A tile whose bottom reaches under the dock has its name lifted clear of it.
            val over = lift > 0 && tile.rect.y + tile.rect.h > roomHeight - lift
            // The lift is capped so the name stays at least forty dp inside the tile.
            val most = tile.rect.h - with(LocalDensity.current) { 40.dp.toPx() }
            Face(app, video, tile, faces[tile.voice],
                if (over) min(lift, most).coerceAtLeast(0.0) else 0.0, fading)
        }
    }
    val report = JSONObject()
    // The self view sits in the top right of the tile the layout chose as its corner.
    val corner = frame?.corner()
    if (mine != null && corner != null) {
        val (selfW, selfH) = selfViewSize(
            mine.width, mine.height, corner.rect.w, corner.rect.h,
            with(LocalDensity.current) { 128.dp.toPx() }.toDouble(),
        )
        val inset = with(LocalDensity.current) { 8.dp.toPx() }.toDouble()
        // Top right with an inset. For example, right 1000, width 256 and inset 16 put x at 728.
        val x = corner.rect.right - selfW - inset
        val y = corner.rect.y + inset
        SelfView(mine, reticle, Modifier.offset { IntOffset(x.roundToInt(), y.roundToInt()) }, selfW)
        report.put("self_view", JSONArray(listOf(x.roundToInt(), y.roundToInt(),
                selfW.roundToInt(), selfH.roundToInt())))
            .put("on", corner.voice)
            .put("reticle", reticle != null)
    }
    // What was drawn: each face's rectangle, name and picture size, the faces the layout left
    // out, and where the room starts on the screen.
    frame?.let { lay ->
        report
            .put("mode", lay.mode.name)
            .put("faces", JSONArray(tiles.map { t ->
                val picture = faces[t.voice]
                JSONObject().put("voice", t.voice).put("level", t.level).put("pinned", t.pinned)
                    .put("rect", JSONArray(listOf(t.rect.x, t.rect.y, t.rect.w, t.rect.h).map { it.roundToInt() }))
                    .put("name", app.callVoices[t.voice]?.shown ?: JSONObject.NULL)
                    .put("picture",
                        if (picture == null) JSONObject.NULL else JSONArray(listOf(picture.width, picture.height)))
            }))
            .put("hidden", JSONArray(lay.hidden))
            .put("at", JSONArray(listOf(roomAt.x.roundToInt(), roomAt.y.roundToInt())))
        // Written on every recomposition that has a layout. Without one, the self view entries
        // built above are never stored.
        video.drawn.set(report)
    }
}

/** One person's face. `lift` raises the name label clear of a dock that covers the bottom of
 *  the tile. */
@Composable
private fun Face(
    app: AppModel, video: CallVideo, tile: Tile,
    picture: ImageBitmap?, lift: Double, fading: Fading,
) {
    val density = LocalDensity.current
    val who = app.callVoices[tile.voice]
    val shown = who?.shown ?: ""
    val shape = RoundedCornerShape(12.dp)
    // The offset is in pixels but size takes dp, so the rectangle is converted.
    val w = with(density) { tile.rect.w.toFloat().toDp() }
    val h = with(density) { tile.rect.h.toFloat().toDp() }
    Box(
        Modifier
            .offset { IntOffset(tile.rect.x.roundToInt(), tile.rect.y.roundToInt()) }
            .size(w, h)
            .clip(shape)
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .clickable(onClickLabel = if (tile.pinned) "Let them go" else "Keep them large") {
                // The tap that woke the screen is not also a decision about who to look at.
                if (!fading.tookTap()) video.faces.pin(tile.voice)
            }
            .semantics(mergeDescendants = true) {
                contentDescription = "Face of " + shown.ifEmpty { "someone on the call" }
                stateDescription = when {
                    tile.pinned -> "pinned"
                    tile.level == Level.LARGE -> "large"
                    else -> "small"
                }
            }
    ) {
        // The picture is cropped to fill the tile.
        if (picture != null) {
            // No description of its own, because the tile's merged semantics already names the
            // face.
            Image(picture, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        } else {
            // The avatar's size follows the tile rather than being fixed.
            val side = min(tile.rect.w, tile.rect.h) / 2.2
            Box(Modifier.align(Alignment.Center)) {
                Avatar(shown.take(1).uppercase().ifEmpty { "?" },
                    with(density) { side.toFloat().toDp() }.value.toInt().coerceIn(32, 112), who?.picture)
            }
        }
        // With no name, no label is drawn, but the tile's description falls back to a generic
        // phrase.
        if (shown.isNotEmpty()) {
            Surface(
                // A dark scrim keeps the name readable over any picture.
                modifier = Modifier.align(Alignment.BottomStart).padding(6.dp)
                    .padding(bottom = with(density) { lift.toFloat().toDp() }).widthIn(max = w * 0.8f),
                shape = RoundedCornerShape(8.dp), color = Color(OverPicture.BACKDROP), contentColor = Color.White,
            ) {
                Text(shown, Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                    style = if (tile.level == Level.LARGE && tile.rect.w > 600) MaterialTheme.typography.titleSmall
                        else MaterialTheme.typography.labelMedium)
            }
        }
        if (tile.pinned) {
            Surface(
                modifier = Modifier.align(Alignment.TopStart).padding(6.dp),
                shape = RoundedCornerShape(8.dp),
                color = MaterialTheme.colorScheme.primary,
            ) { Box(Modifier.padding(horizontal = 8.dp, vertical = 3.dp)) { Text("Pinned", style = MaterialTheme.typography.labelSmall) } }
        }
    }
}
