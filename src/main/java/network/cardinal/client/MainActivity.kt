package network.cardinal.client

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.MimeTypeMap
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelLazy
import java.io.File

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
        // The manifest starts on the starting theme, with the mark; once running, the app's own.
        setTheme(R.style.Theme_Cardinal)
        super.onCreate(savedInstanceState)
        onBackPressedDispatcher.addCallback(this) {
            if (!app.back()) finish()
        }
        setContent {
            MaterialTheme {
                Surface(Modifier.fillMaxSize()) {
                    Shell(app)
                }
                // A file the model has ready to open goes to another app, once.
                LaunchedEffect(app.toOpen) {
                    app.toOpen?.let { openElsewhere(it) }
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

    /**
     * A notice opens its conversation, or calls back the one who was missed; what another app
     * shares waits in the model for a conversation to go to; an invitation link is taken up.
     */
    private fun opened(intent: Intent?) {
        when (intent?.action) {
            Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE -> {
                app.incoming = AppModel.Incoming(sharedUris(intent), intent.getStringExtra(Intent.EXTRA_TEXT).orEmpty())
                return
            }
            Intent.ACTION_VIEW -> if (intent.getStringExtra("conversation") == null) {
                intent.dataString?.let { app.arrive(it) }
                return
            }
        }
        val id = intent?.getStringExtra("conversation")?.let { ConversationId.ofKey(it) } ?: return
        when (intent.action) {
            "network.cardinal.client.CALL_BACK" -> app.callBack(id)
            Intent.ACTION_VIEW -> app.show(Screen.Chat(id))
        }
    }

    /** The files a share carries, one or many. */
    @Suppress("DEPRECATION")
    private fun sharedUris(intent: Intent): List<Uri> = when (intent.action) {
        Intent.ACTION_SEND_MULTIPLE -> intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM).orEmpty()
        else -> listOfNotNull(intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    /** Hands [file] to whichever app opens its kind, through the app's FileProvider, then tells the model. */
    private fun openElsewhere(file: File) {
        val uri = FileProvider.getUriForFile(this, "network.cardinal.client.files", file)
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            startActivity(view)
        } catch (e: ActivityNotFoundException) {
            app.say("No app here opens ${file.name}")
        }
        app.opened()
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

    /** Whether Bluetooth was allowed when last in front; null before the first time. */
    private var bluetoothAllowed: Boolean? = null

    override fun onResume() {
        super.onResume()
        app.looking = true
        // The app's permissions may have been changed in the phone's settings meanwhile.
        val allowed = hasBluetoothPermissions(this)
        if (bluetoothAllowed != null && allowed != bluetoothAllowed) BluetoothBridge.running?.permissionsChanged()
        bluetoothAllowed = allowed
    }

    override fun onPause() {
        app.looking = false
        super.onPause()
    }
}
