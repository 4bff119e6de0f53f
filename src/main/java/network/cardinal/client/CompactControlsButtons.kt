/*
 * Lays out the compact in-call controls as one top-aligned row of RoundButton calls, spaced by gap
 * and sized by side. Which buttons appear depends on the conversation, the API level and call
 * state read from AppModel, and on whether a CallVideo is given. Mute, speaker and end call are
 * always present. Taps go to AppModel methods or to the caller's toggleCamera lambda.
 */
package network.cardinal.client

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.FolderShared
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.PhoneInTalk
import androidx.compose.material.icons.filled.Speaker
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.VideocamOff
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.Dp

@Composable
internal fun CompactControlsButtons(
    gap: Dp,
    who: ConversationId?,
    side: Dp,
    app: AppModel,
    video: CallVideo?,
    toggleCamera: () -> Unit,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(gap),
        verticalAlignment = Alignment.Top,
    ) {
        if (who != null) {
            val shareWho = who
            // The remembered handler is keyed on both app and shareWho, so switching to another
            // conversation builds a fresh lambda instead of reopening the old one.
            RoundButton(
                Icons.Filled.FolderShared,
                "Shared files",
                "Files",
                side,
                remember(app, shareWho) { { app.openShared(shareWho, true) } },
            )
        }
        // Needs api of 3 or more and callState exactly "live"; with api 2, or any other state, the
        // button is omitted. Icon and short text switch between showing the group and adding
        // someone.
        if (app.api >= 3 && app.callState == "live") {
            RoundButton(
                if (app.callInGroup) Icons.Filled.Group else Icons.Filled.PersonAdd,
                callPeopleWords(app),
                if (app.callInGroup) "Who" else "Add",
                side,
                remember(app) { { openCallPeople(app) } },
            )
        }
        // Camera controls need a video object; the hide button also needs videoShown, so with
        // video present but hidden only the camera toggle shows.
        if (video != null) {
            RoundButton(
                if (app.cameraOn) Icons.Filled.VideocamOff else Icons.Filled.Videocam,
                if (app.cameraOn) "Camera off" else "Camera",
                "Camera",
                side,
                toggleCamera,
            )
            if (app.videoShown) {
                RoundButton(
                    Icons.Filled.VisibilityOff,
                    "Hide video",
                    "Hide",
                    side,
                    remember(app) { { app.showVideo(false) } },
                )
            }
        }
        // Handlers here are keyed only on app, so they keep the same identity across
        // recompositions while icons and texts follow the muted, speaker and group flags.
        RoundButton(
            if (app.muted) Icons.Filled.MicOff else Icons.Filled.Mic,
            if (app.muted) "Unmute" else "Mute",
            if (app.muted) "Unmute" else "Mute",
            side,
            remember(app) { { app.toggleMute() } },
        )
        RoundButton(
            if (app.speaker) Icons.Filled.PhoneInTalk else Icons.Filled.Speaker,
            if (app.speaker) "Speaker off" else "Speaker",
            "Speaker",
            side,
            remember(app) { { app.toggleSpeaker() } },
        )
        // In a group call the texts read "Leave" instead of "End call"; danger marks this button
        // apart from the others.
        RoundButton(
            Icons.Filled.CallEnd,
            if (app.callInGroup) "Leave call" else "End call",
            if (app.callInGroup) "Leave" else "End call",
            side,
            remember(app) { { app.endCall() } },
            danger = true,
        )
    }
}
