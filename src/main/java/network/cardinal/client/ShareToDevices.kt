/*
 * Takes text handed over by Android's Share action and sends it to the background service as a
 * clip-copy request. The toast then reports how many other devices received it. The request runs
 * on the IO dispatcher, while the toast and finish run on the main thread. The activity never
 * shows a screen of its own.
 */
package network.cardinal.client

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import network.cardinal.client.wire.Asks

/** Where Share sends its text. */
class ShareToDevices : Activity() {
    override fun onCreate(saved: Bundle?) {
        super.onCreate(saved)
        val text = intent?.takeIf { it.action == Intent.ACTION_SEND }
            ?.getStringExtra(Intent.EXTRA_TEXT).orEmpty()
        // Anything but an ACTION_SEND carrying non-empty text ends here, with nothing sent.
        if (text.isEmpty()) { finish(); return }
        val app = applicationContext
        CoroutineScope(Dispatchers.IO).launch {
            val said = try {
                val link = ServiceLink(CardinalService.socketPath(app))
                val reply = link.ask(Asks.ClipCopy(text))
                // The reply's device count picks the wording, so 3 gives "Copied to your 3 other
                // devices".
                when (val n = reply.devices.toInt()) {
                    0 -> "None of your other devices is online"
                    1 -> "Copied to your other device"
                    else -> "Copied to your $n other devices"
                }
            } catch (e: Exception) {
                // Any failure, including a socket error, still produces a toast. Its message is
                // used if present, otherwise the generic line.
                e.message ?: "Cardinal could not copy it"
            }
            // Toasts must be shown from the main thread, so the result is carried back there
            // before finishing.
            withContext(Dispatchers.Main) {
                Toast.makeText(app, said, Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }
}
