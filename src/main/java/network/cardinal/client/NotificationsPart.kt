package network.cardinal.client

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LifecycleResumeEffect

/** Settings › Notifications: quiet messages, ringing while the phone sleeps, and calls over the lock screen. */
@Composable
fun NotificationsPart(app: AppModel) {
    val context = LocalContext.current
    // What the phone allows may have changed in its settings meanwhile.
    LifecycleResumeEffect(Unit) {
        app.refresh()
        onPauseOrDispose { }
    }
    SwitchRow(QUIET_MESSAGES, app.quietMessages, QUIET_MESSAGES_WHY) { app.quietMessages(it) }

    PartHeading(SLEEP_RING)
    Faint(SLEEP_RING_WHY)
    Text(sleepLine(app.sleepAllowed))
    if (!app.sleepAllowed) {
        TextButton(onClick = { app.sleepAsked(); allowSleep(context) }) { Text(SLEEP_RING_ALLOW) }
    }

    PartHeading(FULL_SCREEN_ALLOW)
    if (app.fullScreenAllowed) {
        Text("Allowed: a call fills the screen, over the lock screen too.")
    } else {
        Text(FULL_SCREEN_NOT_ALLOWED)
        TextButton(onClick = { allowFullScreen(context) }) { Text("Allow full screen") }
    }
}
