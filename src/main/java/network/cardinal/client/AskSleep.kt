package network.cardinal.client

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/** Opens the phone's settings where Cardinal may be let ring while the phone sleeps. */
fun allowSleep(context: Context) {
    open(context, Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
}

/** Opens the phone's settings where Cardinal's calls may be let fill the screen. */
fun allowFullScreen(context: Context) {
    // Below API 34 there is nothing to allow.
    if (Build.VERSION.SDK_INT < 34) return
    open(context, Intent(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT, Uri.parse("package:${context.packageName}")))
}

private fun open(context: Context, intent: Intent) {
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        // A phone without this screen has nothing to change.
    }
}

/**
 * Asked once, after the first call, while Cardinal may not ring you when the phone sleeps:
 * either answer counts as asked.
 */
@Composable
fun AskSleep(app: AppModel) {
    if (!app.askSleep) return
    val context = LocalContext.current
    AlertDialog(
        onDismissRequest = { app.sleepAsked() },
        title = { Text(SLEEP_RING) },
        text = { Text(SLEEP_RING_WHY) },
        confirmButton = {
            TextButton(onClick = { app.sleepAsked(); allowSleep(context) }) { Text(SLEEP_RING_ALLOW) }
        },
        dismissButton = { TextButton(onClick = { app.sleepAsked() }) { Text("Not now") } },
    )
}
