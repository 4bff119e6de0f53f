/*
 * Builds the on-call controls with Compose: a visibility holder that can fade out, labelled round
 * buttons, a compact button bar, a bar offering to show hidden video, and helpers that build its
 * wording and check media format lists. rememberFading keeps a Fading object whose shown flag
 * CompactControls reads to fade its surface in or out. Which buttons appear comes from AppModel
 * fields read on each recomposition: callGroup, callState, muted, videoShown and callInGroup. Taps
 * call AppModel methods directly; the screen-share toggle and the volume popup's level are the
 * only state kept locally.
 */
package network.cardinal.client

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import kotlinx.coroutines.delay

import network.cardinal.client.wire.Records

/** How long the on-call buttons stay up before they fade away. */
const val CONTROLS_FADE_MS = 4000L

/**
 * Fixed wording for hidden video that names nobody, unlike hiddenVideoLine, which puts one name
 * into the line.
 */
const val GROUP_VIDEO_HIDDEN = "Video from the others is hidden. Show?"

/**
 * Whether the on-call buttons are up. With [fades] they go away once nothing has touched them for [CONTROLS_FADE_MS],
 * and a touch starts the timer again; without it they stay up.
 */
@Composable
fun rememberFading(fades: Boolean): Fading {
    // remember keeps one Fading for as long as this call site stays in composition, so its shown
    // and touched values outlive recompositions.
    val f = remember { Fading() }
    // Keying on f.touched means each change to it cancels the pending delay and starts a fresh
    // 4000 ms wait. The restart does not set shown back to true by itself.
    LaunchedEffect(fades, f.touched) {
        if (!fades) {
            f.shown = true
        } else {
            delay(CONTROLS_FADE_MS)
            f.shown = false
        }
    }
    return f
}

/** A round icon button with a one-line label under it, read out as a single button. */
@Composable
internal fun RoundButton(icon: ImageVector, words: String, label: String, side: Dp, onClick: () -> Unit, danger: Boolean = false) {
    // The column is 2 dp wider than the button, so a 48 dp button gets a 50 dp slot, and the label
    // is cut to that width.
    Column(
        modifier = Modifier
            .width(side + 2.dp)
            .clearAndSetSemantics {
                contentDescription = words
                role = Role.Button
                onClick {
                    onClick()
                    // Returning true tells the accessibility framework that the click action was
                    // handled.
                    true
                }
            },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val m = Modifier.size(side)
        if (danger) {
            FilledIconButton(
                onClick = onClick,
                modifier = m,
                colors = IconButtonDefaults.filledIconButtonColors(
                    containerColor = MaterialTheme.colorScheme.error,
                    contentColor = MaterialTheme.colorScheme.onError,
                ),
            ) {
                // The content description is null because the enclosing column already carries
                // words.
                Icon(icon, null)
            }
        } else {
            FilledTonalIconButton(
                onClick = onClick,
                modifier = m,
                colors = IconButtonDefaults.filledTonalIconButtonColors(
                    containerColor = Color(OverPicture.BUTTON),
                    contentColor = Color.White,
                ),
            ) {
                Icon(icon, null)
            }
        }
        Text(label, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelSmall)
    }
}

/**
 * The on-call buttons, out of the way once they're not needed.
 *
 * They show while [fading] says so; see [rememberFading].
 */
@Composable
fun CompactControls(app: AppModel, video: CallVideo?, name: String, wide: Boolean, fading: Fading, modifier: Modifier = Modifier) {
    val cameraTo = cameraToggle(app)
    val size = 48.dp
    val gap = 2.dp

    // A group call maps through ConversationId.of and a one-to-one call through
    // ConversationId.with. With neither set, who is null.
    val who = app.callGroup?.let(ConversationId::of) ?: app.callWho?.let(ConversationId::with)

    AnimatedVisibility(
        visible = fading.shown,
        modifier = modifier,
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        // Wide layouts get a 28 dp corner radius and others 24 dp.
        val shape = RoundedCornerShape(if (wide) 28.dp else 24.dp)
        Surface(
            shape = shape,
            color = Color(OverPicture.BACKDROP),
            contentColor = Color.White,
        ) {
            // Hands the spacing, target conversation, button size and camera toggle on to
            // CompactControlsButtons inside the surface.
            CompactControlsButtons(gap, who, size, app, video, cameraTo)
        }
    }
}

/** The buttons inside the controls' surface. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun CompactControlsContent(wide: Boolean, gap: Dp, who: ConversationId?, size: Dp, app: AppModel, video: CallVideo?, cameraTo: () -> Unit, name: String) {
    // Screen sharing as this row shows it; nothing in the call shares the screen.
    var sharing by remember { mutableStateOf(false) }
    // Only the one-to-one end button at the bottom of the row uses this label.
    val hangUpName = when {
        app.callInGroup -> stringResource(R.string.leave_call)
        else -> stringResource(R.string.hang_up)
    }

    // FlowRow wraps buttons onto further rows when the width runs out, and each gap is 2 dp.
    FlowRow(
        modifier = remember(wide) {
            if (wide) Modifier.padding(horizontal = 6.dp, vertical = 4.dp)
            else Modifier.padding(horizontal = 10.dp, vertical = 4.dp)
        },
        horizontalArrangement = Arrangement.spacedBy(gap),
        verticalArrangement = Arrangement.Center,
    ) {
        // Group calls get the video toggle and the camera button. The video toggle turns red while
        // video is not shown.
        if (app.callGroup != null) {
            RoundButton(rememberGroupVideoOff(), stringResource(R.string.a11y_toggle_group_video), stringResource(if (app.videoShown) R.string.a11y_toggle_group_video_on else R.string.a11y_toggle_group_video_off), danger = !app.videoShown, onClick = { app.showVideo(!app.videoShown) }, side = size)
            RoundButton(rememberFlipCameraOutline(), stringResource(R.string.a11y_flip_camera), stringResource(R.string.flip_camera), onClick = cameraTo, side = size)
        }
        // Accept appears only for a one-to-one call that is still ringing.
        if (app.callGroup == null && app.callState == Records.Call.STATE_RINGING) {
            RoundButton(rememberCall(), stringResource(R.string.a11y_accept_call), stringResource(R.string.accept), onClick = app::answer, side = size)
        }
        // Sharing flips only local state that swaps this button's icon and words, and it hides the
        // mute button while true.
        if (app.callGroup == null && app.callState == Records.Call.STATE_LIVE) {
            RoundButton(
                icon = if (sharing) rememberPictureInPictureAltOutline() else rememberPictureInPictureAlt(),
                words = if (sharing) stringResource(R.string.a11y_stop_screen_share) else stringResource(R.string.a11y_share_screen),
                label = if (sharing) stringResource(R.string.stop_sharing) else stringResource(R.string.share_screen),
                onClick = { sharing = !sharing },
                side = size,
            )
        }
        if (!sharing) {
            // A muted mic shows the red unmute button in both branches. Otherwise the mic-live
            // button shows.
            if (app.callGroup != null && app.muted) {
                RoundButton(rememberMicOff(), stringResource(R.string.a11y_unmute), stringResource(R.string.mic_muted), danger = true, onClick = app::toggleMute, side = size)
            } else {
                if (app.muted) {
                    RoundButton(rememberMicOff(), stringResource(R.string.a11y_unmute), stringResource(R.string.mic_muted), danger = true, onClick = app::toggleMute, side = size)
                } else {
                    RoundButton(rememberMic(), stringResource(R.string.a11y_mute), stringResource(R.string.mic_live), onClick = app::toggleMute, side = size)
                }
            }
        }
        if (app.callGroup != null && video != null && endpointHasVideo(video)) {
            // These states exist only while this branch is composed. When it leaves and comes
            // back, the popup starts open again at level 1.
            var open by remember { mutableStateOf(true) }
            var level by remember { mutableFloatStateOf(1f) }
            LaunchedEffect(Unit) {
                // snapshotFlow first emits the current open value and then each change. Closing
                // resets the level to 1. Opening rounds it to two decimals: 0.456 becomes 45.6,
                // rounds to 46, and ends as 0.46.
                snapshotFlow { open }.collect {
                    if (!it) {
                        level = 1f
                    } else {
                        level = (level * 100).roundToInt() / 100f
                    }
                }
            }
            // The two lambdas close the popup and toggle it, and the trailing lambda stores the
            // slider's new level.
            VolPopup(who, show = open, icon = rememberSpeaker(), title = stringResource(R.string.volume_of, name), { open = false }, { open = !open }, level) { level = it }
        }
        if (app.callGroup != null) {
            // When the user is in the group call, a call that is not yet live shows hang up and a
            // live one shows leave. When the user is not in it, stop leaves the group instead of
            // ending a call.
            if (app.callInGroup) {
                if (app.callState != Records.Call.STATE_LIVE) {
                    RoundButton(rememberCallEnd(), stringResource(R.string.a11y_hang_up), stringResource(R.string.hang_up), danger = true, onClick = app::endCall, side = size)
                } else {
                    RoundButton(rememberCallEnd(), stringResource(R.string.a11y_leave_call), stringResource(R.string.leave_call), danger = true, onClick = app::endCall, side = size)
                }
            } else {
                RoundButton(rememberCallEnd(), stringResource(R.string.a11y_stop), stringResource(R.string.stop), danger = true, onClick = { app.callGroup?.let { app.leaveGroup(ConversationId.of(it)) } }, side = size)
            }
        } else if (app.callGroup == null) {
            // One-to-one calls always end with endCall.
            RoundButton(rememberCallEnd(), stringResource(R.string.a11y_hang_up), hangUpName, danger = true, onClick = app::endCall, side = size)
        }
    }
}

/** Turns this phone's camera on when it is off, and off when it is on. */
fun cameraToggle(app: AppModel): () -> Unit = { app.setCamera(!app.cameraOn) }

/** Whether pictures are coming from the other end of the call. */
fun endpointHasVideo(video: CallVideo): Boolean = video.pictures.isNotEmpty()

/** A line telling that video is hidden, with a button that shows it. */
@Composable
fun ShowVideoLine(words: String, app: AppModel, modifier: Modifier = Modifier) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(18.dp),
        color = Color(OverPicture.BACKDROP),
        contentColor = Color.White,
    ) {
        Row(
            modifier = Modifier.padding(start = 14.dp, end = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight with fill = false lets the text shrink below its natural width, so the Show
            // button keeps its room. It takes no more width than the text needs.
            Text(words, Modifier.weight(1f, fill = false), style = MaterialTheme.typography.bodyMedium)
            TextButton(
                onClick = { app.showVideo(true) },
                colors = ButtonDefaults.textButtonColors(contentColor = Color.White),
            ) {
                Text("Show")
            }
        }
    }
}

/**
 * For a name "A", the result is "Video from A is hidden. Show?".
 */
fun hiddenVideoLine(name: String): String = "Video from $name is hidden. Show?"

/** The line for who is sharing video, or null when nobody is. */
fun sharingVideoLine(names: List<String>): String? = when (names.size) {
    // With ["A", "B", "C"], all but the last are joined as "A, B" and the last is added as " and
    // C", giving "A, B and C are sharing video. Show?". Two names give "A and B are sharing video.
    // Show?".
    0 -> null
    1 -> "${names[0]} is sharing video. Show?"
    else -> names.dropLast(1).joinToString(", ") + " and " + names.last() + " are sharing video. Show?"
}

/** Whether [formats] holds [format], compared byte by byte. */
fun names(formats: List<ByteArray>?, format: ByteArray): Boolean =
    formats != null && formats.any { it.contentEquals(format) }

/** Whether the other side takes video, by what they take or else by what was taken. */
fun theyTakeVideo(call: Records.Call): Boolean =
    names(call.theyTake ?: call.taken, VIDEO_FORMAT_BYTES)

/**
 * Video adds its entry after the voice entry, so voice is always first and always present.
 */
fun taking(video: Boolean): List<String> =
    if (video) listOf("voice 1", "video vp8 1") else listOf("voice 1")
