package network.cardinal.client

import network.cardinal.standin.Phone
import android.app.Activity
import android.content.Intent
import android.net.Uri
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Records
import network.cardinal.client.wire.Ref
import network.cardinal.standin.ShadowLocalSocketImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The people list and a chat with Bea, run from the app as a person would, on two stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [ShadowLocalSocketImpl::class])
class ChatsTest {
    /** Ada, set up, knows Bea, and Bea knows her back. */
    private fun AppOnStandIn.knowingBea() {
        setUp(ada, "Ada")
        meetBea()
        soon { beaLink.askNow(Asks.Contacts()).contacts.firstOrNull { it.name == "Ada" } }
    }

    /** What Ada's stand-in holds of her chat with Bea, oldest first. */
    private fun AppOnStandIn.said(): List<Records.Message> = ada.askNow(Asks.Messages(Ref.Typed("Bea"))).messages

    /** What Bea's stand-in holds of her chat with Ada, oldest first. */
    private fun AppOnStandIn.beaHas(): List<Records.Message> = beaLink.askNow(Asks.Messages(Ref.Typed("Ada"))).messages

    /** Bea writes; the list shows it unread, the chat shows it, and being seen marks it read. */
    @Test
    fun opensAChatAndReadsIt() = AppOnStandIn().use { a ->
        a.knowingBea()
        a.beaLink.askNow(Asks.Say(Ref.Typed("Ada"), "Hello Ada"))
        val phone = Phone(a.activity)
        assertTrue("shown: ${phone.shown()}", phone.waitFor("1 unread"))
        assertTrue(phone.shown().any { it.contains("Hello Ada") })
        phone.tap("Bea")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Today"))
        // The message reads as a whole to a screen reader: who, when, the words.
        assertTrue("shown: ${phone.shown()}", phone.shown().any { it.contains(Regex("Bea, .+: Hello Ada\\.")) })
        assertEquals(0L, soon { a.ada.askNow(Asks.Conversations()).conversations.first().unread.takeIf { it == 0L } })
        phone.back()
        assertTrue("shown: ${phone.shown()}", phone.waitFor(a.app.getString(R.string.chats)))
        assertTrue(phone.shown().none { it.contains("unread") })
    }

    /** Ada's message reaches Bea's stand-in and shows as sent. */
    @Test
    fun sendsAMessage() = AppOnStandIn().use { a ->
        a.knowingBea()
        val phone = a.openBea()
        phone.type("Message Bea", "Hi Bea")
        phone.tap("Send")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Sent"))
        assertEquals("Hi Bea", soon { a.beaHas().firstOrNull() }.text)
        // The field is empty again.
        assertTrue("shown: ${phone.shown()}", phone.shown().any { it.trim() == "Message Bea" })
    }

    /** Send can't be pressed while the field is empty or only spaces. */
    @Test
    fun emptyTextIsNotSent() = AppOnStandIn().use { a ->
        a.knowingBea()
        val phone = a.openBea()
        assertTrue(phone.disabled("Send"))
        phone.type("Message Bea", "   ")
        assertTrue(phone.disabled("Send"))
        assertEquals(emptyList<Records.Message>(), a.said())
    }

    /** A reply names what it answers; an edit changes the text in place. */
    @Test
    fun repliesAndEdits() = AppOnStandIn().use { a ->
        a.knowingBea()
        a.beaLink.askNow(Asks.Say(Ref.Typed("Ada"), "Lunch?"))
        val phone = a.openBea()
        assertTrue(phone.waitFor("Lunch?"))
        phone.tap("Lunch?")
        phone.tap("Reply")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Replying to Bea: Lunch?"))
        phone.type("Message Bea", "Yes, at one")
        phone.tap("Send")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("↪ Lunch?"))
        val answer = soon { a.said().firstOrNull { it.text == "Yes, at one" } }
        assertTrue(answer.replyTo!!.contentEquals(a.said().first().id))

        phone.tap("Yes, at one")
        phone.tap("Edit")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Editing"))
        phone.type("Yes, at one", "Yes, at two")
        phone.tap("Send")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Edited"))
        assertTrue(phone.shown().any { it.contains("Yes, at two") })
        assertEquals(listOf("Lunch?", "Yes, at two"), a.said().map { it.text })
        assertTrue(a.said().last().edited)
        // Bea's stand-in has the edit too.
        assertEquals("Yes, at two", soon { a.beaHas().last().takeIf { it.edited } }.text)
    }

    /** A draft stays with its chat when it is left, and comes back when an edit is cancelled. */
    @Test
    fun keepsTheDraft() = AppOnStandIn().use { a ->
        a.knowingBea()
        val phone = a.openBea()
        phone.type("Message Bea", "mine")
        phone.tap("Send")
        assertTrue(phone.waitFor("Sent"))
        phone.type("Message Bea", "half a thought")
        phone.back()
        assertTrue(phone.waitFor(a.app.getString(R.string.chats)))
        phone.tap("Bea")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("half a thought"))
        phone.tap("mine")
        phone.tap("Edit")
        assertTrue(phone.waitFor("Editing"))
        assertTrue(phone.shown().none { it.contains("half a thought") })
        phone.tap("Cancel")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("half a thought"))
        assertEquals(listOf("mine"), a.said().map { it.text })
    }

    /** A reaction shows under the message, on Bea's side too; taking back removes the message on both. */
    @Test
    fun reactsAndTakesBack() = AppOnStandIn().use { a ->
        a.knowingBea()
        val phone = a.openBea()
        phone.type("Message Bea", "Oops")
        phone.tap("Send")
        assertTrue(phone.waitFor("Sent"))
        phone.tap("Oops")
        phone.tap("👍")
        assertEquals("👍", soon { a.said().single().reactions.singleOrNull() }.text)
        assertTrue("shown: ${phone.shown()}", phone.waitFor("👍"))
        assertEquals(false, soon { a.beaHas().singleOrNull()?.reactions?.singleOrNull() }.mine)
        phone.tap("Oops")
        phone.tap("Take back")
        phone.idle(1000)
        assertTrue("shown: ${phone.shown()}", soon { phone.shown().none { it.contains("Oops") }.takeIf { it } })
        assertEquals(emptyList<Records.Message>(), a.said())
        assertTrue(soon { a.beaHas().isEmpty().takeIf { it } })
    }

    /** A file picked goes with the next message, and is saved where the person chooses. */
    @Test
    fun attachesAndSavesAFile() = AppOnStandIn().use { a ->
        a.knowingBea()
        val phone = a.openBea()
        phone.tap("Attach")
        phone.tap("File")
        val asked = shadowOf(a.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.action)
        val picked = File(a.app.cacheDir, "picked.txt").apply { writeText("a list") }
        shadowOf(a.activity).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // A file:// pick has no display name, so it goes as "file".
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Remove files"))
        phone.tap("Send")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("file · "))
        assertEquals("file", a.said().single().attachments.single().name)
        // The copy made for sending is gone.
        assertEquals(0, File(a.app.cacheDir, "outgoing").listFiles().orEmpty().size)

        phone.tap("Save")
        val save = shadowOf(a.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.intent.action)
        val chosen = File(a.app.cacheDir, "chosen.txt")
        shadowOf(a.activity).receiveResult(save.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(chosen)))
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Saved file"))
        assertEquals("a list", chosen.readText())
    }

    /** A picture named by the "pick" file is sent, fetched to show, opened, kept here with "save-here", and made Bea's picture. */
    @Test
    fun showsOpensAndKeepsAPicture() = AppOnStandIn().use { a ->
        a.knowingBea()
        val photo = File(a.app.cacheDir, "outgoing/photo.png").apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(1, 2, 3)) }
        File(a.app.filesDir, "pick").writeText(photo.path + "\n")
        File(a.app.filesDir, "opened").writeText("")
        File(a.app.filesDir, "save-here").writeText("")
        val phone = a.openBea()
        phone.tap("Attach")
        phone.tap("Photos and videos")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("photo.png"))
        phone.tap("Send")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Open photo.png"))
        phone.tap("Open photo.png")
        val opened = File(File(a.app.filesDir, "opened").readText())
        assertEquals(listOf<Byte>(1, 2, 3), opened.readBytes().toList())
        phone.tap("Save")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Saved photo.png"))
        assertEquals(listOf<Byte>(1, 2, 3), File(a.app.filesDir, "saved/photo.png").readBytes().toList())
        phone.tap("Use as their picture")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Picture set"))
        assertTrue(a.ada.askNow(Asks.Contacts()).contacts.single { it.name == "Bea" }.picture != null)
    }

    /** What another app shares waits on the list, and goes to the chat chosen, with its file. */
    @Test
    fun sharesInWhatAnotherAppShared() {
        val uri = Uri.parse("content://elsewhere/note.txt")
        val send = Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri).putExtra(Intent.EXTRA_TEXT, "look")
        AppOnStandIn(send, before = { app ->
            shadowOf(app.contentResolver).registerInputStream(uri, "from elsewhere".byteInputStream())
        }).use { a ->
            a.knowingBea()
            val phone = Phone(a.activity)
            assertTrue("shown: ${phone.shown()}", phone.waitFor("Choose a chat to share with"))
            assertTrue("shown: ${phone.shown()}", phone.waitFor("Bea"))
            phone.tap("Bea")
            assertTrue("shown: ${phone.shown()}", phone.waitFor("Shared from another app: look · 1 file"))
            phone.type("Message Bea", "for you")
            phone.tap("Share with Bea")
            assertTrue("shown: ${phone.shown()}", phone.waitFor("Shared with Bea"))
            val said = soon { a.said().firstOrNull() }
            assertEquals("for you", said.text)
            assertEquals("note.txt", said.attachments.single().name)
            assertTrue(phone.shown().none { it.contains("Shared from another app") })
            assertEquals(null, a.activity.app.incoming)
        }
    }

    /** The chat's text size is chosen on its slider, snapped to a stop, and kept. */
    @Test
    fun choosesTheTextSize() = AppOnStandIn().use { a ->
        a.knowingBea()
        val phone = a.openBea()
        phone.tap(a.app.getString(R.string.text_size_menu))
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Text size 100%"))
        phone.slide(null, 1.27f)
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Text size 130%"))
        phone.tap("Done")
        phone.idle(500)
        assertEquals(1.3f, a.activity.app.chatScale, 0.001f)
        assertEquals(1.3f, runBlocking { TextSize.of(a.app).first() }, 0.001f)
    }
}
