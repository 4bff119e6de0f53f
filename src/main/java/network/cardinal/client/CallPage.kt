package network.cardinal.client

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import network.cardinal.client.wire.Records

/**
 * The call going on, shown over the screen it was started from: a call ringing here with its
 * answers, a group call's faces, or a call between two with their picture and yours. Nothing is
 * drawn while there is no call; a call stepped aside from shows as a line to go back to it.
 */
@Composable
fun CallPage(app: AppModel) {
    val state = app.callState
    if (state.isEmpty()) return
    // While a call is on, the model is read again every second (LoadCall.kt), so the call's
    // state, time and people stay current between the service's news.
    LaunchedEffect(Unit) { loadCall(app) }
    if (app.callAside) {
        BackToCall(app)
        return
    }
    // Back steps aside to the call's chat; the call goes on.
    BackHandler { app.stepAside() }
    val video = app.callVideo
    val name = app.callName ?: ""
    Surface(Modifier.fillMaxSize(), color = Color(0xFF101418), contentColor = Color.White) {
        when {
            state == Records.Call.STATE_RINGING -> Ringing(app, name)
            app.callInGroup && video != null -> GroupCallPage(app, video, name)
            else -> OneToOneCall(app, video, name)
        }
    }
    CallSheets(app)
}

/** A call ringing here: who calls, what answering a group's call means, and the answers. */
@Composable
private fun Ringing(app: AppModel, name: String) {
    val ring = app.ring
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Avatar((ring?.heading ?: name).take(1).uppercase(), 112, ring?.callerPicture ?: app.callPicture)
        Text(ring?.heading ?: name, style = MaterialTheme.typography.headlineMedium)
        if (ring != null) {
            ringLines(ring).forEach { Text(it, style = MaterialTheme.typography.bodyLarge) }
        } else {
            Text("Calling you", style = MaterialTheme.typography.bodyLarge)
        }
        Spacer(Modifier.height(24.dp))
        // A group's ring may ask whether answering shares this phone's reach; a call between two
        // is simply answered.
        ringAnswers(ring).forEach { (words, reach) ->
            Button(
                onClick = { if (ring != null) app.answerRing(reach) else app.answer() },
                modifier = Modifier.fillMaxWidth(),
            ) { Text(words) }
        }
        OutlinedButton(
            onClick = app::endCall,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error),
        ) { Text("Decline") }
    }
}

/**
 * A call between two, or a group call with no video here: who it is with, how long it has gone
 * on, their picture over the page and yours in the corner, and the buttons.
 */
@Composable
private fun OneToOneCall(app: AppModel, video: CallVideo?, name: String) {
    var theirs by remember(video) { mutableStateOf<ImageBitmap?>(null) }
    var mine by remember(video) { mutableStateOf<ImageBitmap?>(null) }
    var reticle by remember(video) { mutableStateOf<Crop?>(null) }
    // About 15 times a second the newest pictures are taken in, as the group page does.
    if (video != null) LaunchedEffect(video) {
        while (true) {
            delay(66)
            theirs = if (video.showing) video.theirs.get()?.asImageBitmap() ?: theirs else null
            mine = if (video.camera) video.mine.get()?.asImageBitmap() ?: mine else null
            reticle = video.reticle.get()
            video.trouble.getAndSet(null)?.let { app.cameraFailed(it) }
        }
    }
    // The proximity sensor blanks the screen while the phone is held to the ear, as on the group
    // page: no speaker, no camera and no picture of theirs on the page.
    val near = rememberNearLock()
    val atEar = !app.speaker && !app.cameraOn && theirs == null
    DisposableEffect(near, atEar) {
        if (atEar && near != null) near.acquire()
        WakeLockDisposable(near)
    }
    // The buttons fade away only while a picture fills the page.
    val fading = rememberFading(theirs != null)
    BoxWithConstraints(fading.watch(Modifier.fillMaxSize())) {
        val wide = maxWidth > maxHeight
        theirs?.let { Image(it, "Video from $name", Modifier.fillMaxSize(), contentScale = ContentScale.Crop) }
        Column(
            Modifier.fillMaxWidth().padding(top = 48.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            if (theirs == null) Avatar(name.take(1).uppercase(), 112, app.callPicture)
            Spacer(Modifier.height(12.dp))
            Text(name, style = MaterialTheme.typography.headlineMedium)
            Text(
                if (app.callState == Records.Call.STATE_LIVE) callClock(app.callSeconds) else "Calling…",
                style = MaterialTheme.typography.bodyLarge,
            )
            if (app.callInGroup) {
                val people = app.callPeople ?: app.callVoices.size
                Text(pluralStringResource(R.plurals.on_the_call, people, people), style = MaterialTheme.typography.bodyMedium)
                app.callVoices.values.map { it.shown }.filter { it.isNotEmpty() }.forEach { Text(it) }
            }
            app.cameraTrouble?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
        mine?.let { picture ->
            val most = with(LocalDensity.current) { 128.dp.toPx() }.toDouble()
            SelfView(picture, reticle, Modifier.align(Alignment.TopEnd).padding(12.dp), most)
        }
        Column(
            Modifier.align(Alignment.BottomCenter).padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            if (video != null) app.videoLine()?.let { ShowVideoLine(it, app) }
            CompactControls(app, video, name, wide, fading)
        }
    }
}

/** The line a call stepped aside from leaves at the top of the screen. */
@Composable
private fun BackToCall(app: AppModel) {
    Row(
        Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.primary).clickable { app.backToCall() }
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            "${app.callName ?: ""} · ${callClock(app.callSeconds)}",
            Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onPrimary,
        )
        Text("Back to call", color = MaterialTheme.colorScheme.onPrimary)
    }
}

/** How long a call has gone on: 0:07, 12:34, 1:02:03. */
fun callClock(seconds: Long): String {
    val h = seconds / 3600
    val m = seconds / 60 % 60
    val s = seconds % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
}
