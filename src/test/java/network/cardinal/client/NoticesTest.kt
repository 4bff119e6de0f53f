package network.cardinal.client

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Ref
import network.cardinal.standin.ShadowLocalSocketImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** What a message from someone else posts, and what the notice's buttons do. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [ShadowLocalSocketImpl::class])
class NoticesTest {
    /** Ada, set up and knowing Bea; what Bea calls Ada, to write to her. */
    private fun met(a: AppOnStandIn): Ref {
        setUp(a.ada, "Ada")
        a.meetBea()
        val id = until("Bea knows Ada", a) { a.beaLink.askNow(Asks.Conversations()).conversations.firstOrNull()?.id }
        return Ref.Id(id)
    }

    /** What [get] gives once it gives something, within half a minute. */
    private fun <T> until(what: String, a: AppOnStandIn, get: () -> T?): T {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            get()?.let { return it }
            a.phone.idle(100)
        }
        throw AssertionError("never: $what")
    }

    private fun notices(a: AppOnStandIn): List<Notification> =
        shadowOf(a.app.getSystemService(NotificationManager::class.java)).allNotifications

    /** The message notice that shows [text]. */
    private fun noticeOf(a: AppOnStandIn, text: String): Notification = until("a notice of \"$text\"", a) {
        notices(a).firstOrNull { it.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() == text }
    }

    private fun Notification.action(title: String) = actions.first { it.title.toString() == title }

    /** A message posts a notice; Mark read takes it away; Reply sends what is typed in it to Bea. */
    @Test
    fun aMessageIsNoticedMarkedReadAndAnswered() = AppOnStandIn().use { a ->
        val ada = met(a)
        a.beaLink.askNow(Asks.Say(ada, "Are you coming?"))
        val notice = noticeOf(a, "Are you coming?")
        assertEquals("messages-alert", notice.channelId)
        assertEquals("Bea", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        notice.action("Mark read").actionIntent.send()
        until("the notice gone", a) { notices(a).none { it.channelId == "messages-alert" }.takeIf { it } }
        assertEquals(0L, a.ada.askNow(Asks.Conversations()).conversations.single().unread)

        a.beaLink.askNow(Asks.Say(ada, "Where are you?"))
        val reply = noticeOf(a, "Where are you?").action("Reply")
        val typed = Intent()
        android.app.RemoteInput.addResultsToIntent(reply.remoteInputs, typed, Bundle().apply { putCharSequence("reply", "On my way") })
        reply.actionIntent.send(a.app, 0, typed)
        until("Bea has the reply", a) {
            a.beaLink.askNow(Asks.Messages(ada)).messages.firstOrNull { it.text == "On my way" }
        }.let { }
    }

    /** A host's offer posts a notice, which opens the chat with them. */
    @Test
    fun aHostsOfferIsNoticedAndOpensTheChat() = AppOnStandIn().use { a ->
        met(a)
        a.beaLink.askNow(Asks.HostOffer(Ref.Typed("Ada")))
        val notice = until("the offer's notice", a) {
            notices(a).firstOrNull { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == offerNotice("Bea") }
        }
        notice.contentIntent.send()
        a.controller.newIntent(shadowOf(a.app).nextStartedActivity)
        assertTrue("shown: ${a.shown()}", a.see("Message Bea"))
    }

    /** With quiet messages chosen, a message comes on the quiet channel. */
    @Test
    fun quietMessagesUseTheQuietChannel() = AppOnStandIn().use { a ->
        val ada = met(a)
        a.activity.app.quietMessages(true)
        try {
            a.beaLink.askNow(Asks.Say(ada, "Quietly now"))
            assertEquals("messages-quiet", noticeOf(a, "Quietly now").channelId)
        } finally {
            a.activity.app.quietMessages(false)
        }
    }

    /** The chat open and looked at posts no notice for its messages; once the app is left, it does. */
    @Test
    fun theOpenChatIsNoticedOnlyOnceLeft() = AppOnStandIn().use { a ->
        val ada = met(a)
        val app = a.activity.app
        val bea = until("Bea in the list", a) { app.people.firstOrNull { it.name == "Bea" } }
        a.activity.runOnUiThread { app.show(Screen.Chat(bea.id)) }
        a.phone.idle()
        a.beaLink.askNow(Asks.Say(ada, "Seen at once"))
        until("the message in the chat", a) { app.messages.firstOrNull { it.text == "Seen at once" } }
        a.beaLink.askNow(Asks.Say(ada, "And this"))
        until("the second in the chat", a) { app.messages.firstOrNull { it.text == "And this" } }
        a.phone.idle(1000)
        assertTrue(notices(a).none { it.channelId?.startsWith("messages") == true })
        a.controller.pause()
        a.beaLink.askNow(Asks.Say(ada, "Still there?"))
        assertEquals("messages-alert", noticeOf(a, "Still there?").channelId)
    }
}
