package network.cardinal.client

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Shows the screen [app] is on: the first run while it needs setting up, else the route, with a
 * call over it; above either, what the app has to say.
 */
@Composable
fun Shell(app: AppModel) {
    Column(Modifier.fillMaxSize()) {
        Banners(app)
        Box(Modifier.fillMaxWidth().weight(1f)) {
            if (app.needsSetup) {
                SetupPage(app)
            } else {
                when (val s = app.screen) {
                    Screen.People -> PeoplePage(app)
                    is Screen.Chat -> ChatPage(app, s.id)
                    is Screen.Add -> AddPage(app, s.invite)
                    is Screen.About -> AboutPage(app, s.id)
                    is Screen.Connection -> ConnectionPage(app, s.id)
                    Screen.Settings -> SettingsPage(app)
                    is Screen.Part -> PartPage(app, s.part)
                    Screen.Devices -> DevicesPage(app)
                    Screen.Files -> FilesPage(app)
                }
                MeantForAsk(app)
                InvitationShown(app)
                CallPage(app)
                AskSleep(app)
            }
        }
    }
}

/**
 * What stands above every screen: why Cardinal is not running (with Start again when its store
 * was refused and may be started afresh), the note, how far this device is from holding
 * everything, work under way, and what failed.
 */
@Composable
private fun Banners(app: AppModel) {
    app.away?.let { away ->
        Banner(away, MaterialTheme.colorScheme.secondaryContainer)
    }
    app.refused?.let { store ->
        Column(
            Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.errorContainer).padding(12.dp),
        ) {
            Text(store.refusal.ifEmpty { refusedLine(store) })
            // Only a store an earlier Cardinal wrote may be cleared and started again.
            if (store.earlier) {
                Button(onClick = { app.startAgain() }) { Text("Start again") }
            }
        }
    }
    app.note?.let { note ->
        Banner(note, MaterialTheme.colorScheme.surfaceVariant) { app.clearNote() }
    }
    // How far this device is from holding everything, and what is kept nowhere else yet.
    app.sync?.let { Banner(it, MaterialTheme.colorScheme.surfaceVariant) }
    app.notSaved?.let { Banner(it, MaterialTheme.colorScheme.surfaceVariant) }
    if (app.pending != null) LinearProgressIndicator(Modifier.fillMaxWidth())
    app.failed.forEach { (what, why) ->
        if (why.isNotEmpty()) Banner(why, MaterialTheme.colorScheme.errorContainer) { app.failed = app.failed - what }
    }
}

/** One line of what the app says, with OK to put it away when [done] is given. */
@Composable
private fun Banner(says: String, colour: androidx.compose.ui.graphics.Color, done: (() -> Unit)? = null) {
    Row(
        Modifier.fillMaxWidth().background(colour).padding(horizontal = 12.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(says, Modifier.weight(1f).padding(vertical = 8.dp))
        if (done != null) TextButton(onClick = done) { Text("OK") }
    }
}

/** What a refused store is, when the program gave no words for it. */
private fun refusedLine(store: Store): String = when {
    store.earlier -> "This phone holds what an earlier Cardinal kept, which this one cannot use."
    store.kind == "unreadable" -> "Cardinal cannot read what it keeps on this phone."
    else -> "Cardinal cannot use what it keeps on this phone."
}
