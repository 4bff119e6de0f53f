package network.cardinal.client

import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.core.app.RemoteInput
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import network.cardinal.client.wire.Asks

/**
 * Handles the action buttons on a notification - reply, mark as read, and "copy here".
 * Receivers have no activity to hang a UI off, so the work happens on a detached scope with
 * the receiver held open via goAsync: the wire ask goes through the service link, and the
 * notice is re-looked with the result.
 */
internal class NoticeActions : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val conversation = intent.getStringExtra("conversation")
            ?.let { ConversationId.ofKey(it) }
        // Copy-here is the only action that works without a conversation; the others stop here,
        // before goAsync.
        if (conversation == null && intent.action != "network.cardinal.client.COPY_HERE") return
        // The receiver's own context is not meant to outlive onReceive, while this work does.
        val app = context.applicationContext
        val done = goAsync()
        Notices.scope.launch {
            try {
                // Caps all the work at 9 seconds, under the time a goAsync receiver is allowed; on
                // timeout the remaining steps are skipped.
                withTimeoutOrNull(9_000) {
                    val link = ServiceLink(CardinalService.socketPath(app))
                    when (intent.action) {
                        "network.cardinal.client.REPLY" -> if (conversation != null) {
                            val typed = RemoteInput.getResultsFromIntent(intent)
                                ?.getCharSequence("reply")?.toString()
                            if (!typed.isNullOrBlank()) {
                                // A failed send is ignored; the notice is refreshed either way
                                runCatching { link.ask(saying(conversation, typed)) }
                            }
                            runCatching { Notices.look(app, conversation) }
                        }
                        "network.cardinal.client.MARK_READ" -> if (conversation != null) {
                            runCatching {
                                link.ask(Asks.MarkRead(conversation.whoRef, conversation.groupRef))
                            }
                            // Dismissed even if the mark-read ask failed.
                            Notices.cancel(app, conversation)
                            runCatching { Notices.look(app) }
                        }
                        "network.cardinal.client.COPY_HERE" -> {
                            val text = runCatching { link.ask(Asks.Clip()) }
                                .getOrNull()?.text
                            if (!text.isNullOrEmpty()) {
                                val clipboard =
                                    app.getSystemService(ClipboardManager::class.java)
                                clipboard.setPrimaryClip(
                                    ClipData.newPlainText("Cardinal", text),
                                )
                            }
                            // Dismissed even when no text was fetched.
                            Notices.cancelClip(app)
                        }
                    }
                }
            } finally {
                // Released in finally so the held broadcast ends on timeout or failure too;
                // otherwise it stays pending until the system gives up on it.
                done.finish()
            }
        }
    }
}
