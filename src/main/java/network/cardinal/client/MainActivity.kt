package network.cardinal.client

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelLazy

/**
 * The app's one activity: it shows the screen the [AppModel] is on, and takes the system's back
 * to the model, leaving the app when the model is at its top. While it is in front the model is
 * looking, and the service is told the window is open.
 */
class MainActivity : ComponentActivity() {
    /** Made once and kept across configuration changes, with the activity's default factory. */
    val app: AppModel by ViewModelLazy(
        AppModel::class,
        MainActivityViewModelStoreProducer(this),
        { defaultViewModelProviderFactory },
        MainActivityCreationExtrasProducer(null, this),
    )

    /** A watch on the service marked "window open", while the activity is visible. */
    private var windowOpen: WindowOpen? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onBackPressedDispatcher.addCallback(this) {
            if (!app.back()) finish()
        }
        setContent {
            MaterialTheme {
                Surface(Modifier.fillMaxSize()) {
                    Shown(app)
                }
            }
        }
        // Notices post nothing without this permission, asked for at run time from API 33.
        if (Build.VERSION.SDK_INT >= 33 &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
        }
        app.refresh()
        opened(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        opened(intent)
    }

    /** A notice opens its conversation, or calls back the one who was missed. */
    private fun opened(intent: Intent?) {
        val id = intent?.getStringExtra("conversation")?.let { ConversationId.ofKey(it) } ?: return
        when (intent.action) {
            "network.cardinal.client.CALL_BACK" -> app.callBack(id)
            Intent.ACTION_VIEW -> app.show(Screen.Chat(id))
        }
    }

    override fun onStart() {
        super.onStart()
        windowOpen = WindowOpen(CardinalService.socketPath(this)).also { it.opened() }
    }

    override fun onStop() {
        windowOpen?.closed()
        windowOpen = null
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        app.looking = true
    }

    override fun onPause() {
        app.looking = false
        super.onPause()
    }
}

/** The screen [app] is on. Each route shows its name and what the model holds for it. */
@Composable
private fun Shown(app: AppModel) {
    Column(Modifier.padding(16.dp)) {
        app.away?.let { Text(it) }
        app.note?.let { Text(it) }
        when (val s = app.screen) {
            Screen.People -> {
                Text("People")
                app.people.forEach { Text(it.name) }
            }
            is Screen.Chat -> Text("Chat")
            is Screen.About -> Text("About")
            is Screen.Connection -> Text("Connection")
            is Screen.Add -> Text("Add")
            Screen.Settings -> Text("Settings")
            Screen.Devices -> Text("Devices")
            Screen.Files -> Text("Files")
            is Screen.Part -> Text(s.part.toString())
        }
    }
}
