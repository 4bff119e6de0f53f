package network.cardinal.client

import network.cardinal.standin.Phone
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Records
import network.cardinal.client.wire.Ref
import network.cardinal.standin.ShadowLocalSocketImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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

    /** Ada opens her chat with Bea from the people list. */
    private fun AppOnStandIn.openBea(): Phone {
        val phone = Phone(activity)
        assertTrue("shown: ${phone.now()}", phone.see("Bea"))
        phone.press("Bea")
        assertTrue("shown: ${phone.now()}", phone.see("Message Bea"))
        return phone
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
        assertTrue("shown: ${phone.now()}", phone.see("1 unread"))
        assertTrue(phone.now().any { it.contains("Hello Ada") })
        phone.press("Bea")
        assertTrue("shown: ${phone.now()}", phone.see("Today"))
        assertTrue(phone.now().any { it.contains("Hello Ada") })
        assertEquals(0L, soon { a.ada.askNow(Asks.Conversations()).conversations.first().unread.takeIf { it == 0L } })
        phone.back()
        assertTrue("shown: ${phone.now()}", phone.see(a.app.getString(R.string.chats)))
        assertTrue(phone.now().none { it.contains("unread") })
    }

    /** Ada's message reaches Bea's stand-in and shows as sent. */
    @Test
    fun sendsAMessage() = AppOnStandIn().use { a ->
        a.knowingBea()
        val phone = a.openBea()
        phone.enter("Message Bea", "Hi Bea")
        phone.press("Send")
        assertTrue("shown: ${phone.now()}", phone.see("Sent"))
        assertEquals("Hi Bea", soon { a.beaHas().firstOrNull() }.text)
        // The field is empty again.
        assertTrue("shown: ${phone.now()}", phone.now().any { it.trim() == "Message Bea" })
    }

    /** Nothing goes while the field is empty or only spaces, tap Send as one may. */
    @Test
    fun emptyTextIsNotSent() = AppOnStandIn().use { a ->
        a.knowingBea()
        val phone = a.openBea()
        phone.press("Send")
        phone.enter("Message Bea", "   ")
        phone.press("Send")
        phone.idle(1000)
        assertEquals(emptyList<Records.Message>(), a.said())
    }

    /** A reply names what it answers; an edit changes the text in place. */
    @Test
    fun repliesAndEdits() = AppOnStandIn().use { a ->
        a.knowingBea()
        a.beaLink.askNow(Asks.Say(Ref.Typed("Ada"), "Lunch?"))
        val phone = a.openBea()
        assertTrue(phone.see("Lunch?"))
        phone.press("Lunch?")
        phone.press("Reply")
        assertTrue("shown: ${phone.now()}", phone.see("Replying to Bea: Lunch?"))
        phone.enter("Message Bea", "Yes, at one")
        phone.press("Send")
        assertTrue("shown: ${phone.now()}", phone.see("↪ Lunch?"))
        val answer = soon { a.said().firstOrNull { it.text == "Yes, at one" } }
        assertTrue(answer.replyTo!!.contentEquals(a.said().first().id))

        phone.press("Yes, at one")
        phone.press("Edit")
        assertTrue("shown: ${phone.now()}", phone.see("Editing"))
        phone.enter("Yes, at one", "Yes, at two")
        phone.press("Send")
        assertTrue("shown: ${phone.now()}", phone.see("Edited"))
        assertTrue(phone.now().any { it.contains("Yes, at two") })
        assertEquals(listOf("Lunch?", "Yes, at two"), a.said().map { it.text })
        assertTrue(a.said().last().edited)
    }

    /** A draft stays with its chat when it is left, and comes back when an edit is cancelled. */
    @Test
    fun keepsTheDraft() = AppOnStandIn().use { a ->
        a.knowingBea()
        val phone = a.openBea()
        phone.enter("Message Bea", "mine")
        phone.press("Send")
        assertTrue(phone.see("Sent"))
        phone.enter("Message Bea", "half a thought")
        phone.back()
        assertTrue(phone.see(a.app.getString(R.string.chats)))
        phone.press("Bea")
        assertTrue("shown: ${phone.now()}", phone.see("half a thought"))
        phone.press("mine")
        phone.press("Edit")
        assertTrue(phone.see("Editing"))
        assertTrue(phone.now().none { it.contains("half a thought") })
        phone.press("Cancel")
        assertTrue("shown: ${phone.now()}", phone.see("half a thought"))
        assertEquals(listOf("mine"), a.said().map { it.text })
    }

    /** A reaction shows under the message and goes again when tapped again; taking back removes the message. */
    @Test
    fun reactsAndTakesBack() = AppOnStandIn().use { a ->
        a.knowingBea()
        val phone = a.openBea()
        phone.enter("Message Bea", "Oops")
        phone.press("Send")
        assertTrue(phone.see("Sent"))
        phone.press("Oops")
        phone.press("👍")
        assertEquals("👍", soon { a.said().single().reactions.singleOrNull() }.text)
        assertTrue("shown: ${phone.now()}", phone.see("👍"))
        phone.press("Oops")
        phone.press("Take back")
        phone.idle(1000)
        assertTrue("shown: ${phone.now()}", soon { phone.now().none { it.contains("Oops") }.takeIf { it } })
        assertEquals(emptyList<Records.Message>(), a.said())
    }

    /** A file picked goes with the next message, and is saved where the person chooses. */
    @Test
    fun attachesAndSavesAFile() = AppOnStandIn().use { a ->
        a.knowingBea()
        val phone = a.openBea()
        phone.press("Attach")
        phone.press("File")
        val asked = shadowOf(a.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.action)
        val picked = File(a.app.cacheDir, "picked.txt").apply { writeText("a list") }
        shadowOf(a.activity).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // A file:// pick has no display name, so it goes as "file".
        assertTrue("shown: ${phone.now()}", phone.see("Remove files"))
        phone.press("Send")
        assertTrue("shown: ${phone.now()}", phone.see("file · "))
        assertEquals("file", a.said().single().attachments.single().name)
        // The copy made for sending is gone.
        assertEquals(0, File(a.app.cacheDir, "outgoing").listFiles().orEmpty().size)

        phone.press("Save")
        val save = shadowOf(a.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.intent.action)
        val chosen = File(a.app.cacheDir, "chosen.txt")
        shadowOf(a.activity).receiveResult(save.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(chosen)))
        assertTrue("shown: ${phone.now()}", phone.see("Saved file"))
        assertEquals("a list", chosen.readText())
    }

    /** A picture named by the "pick" file is sent, fetched to show, opened, and kept here with "save-here". */
    @Test
    fun showsOpensAndKeepsAPicture() = AppOnStandIn().use { a ->
        a.knowingBea()
        val photo = File(a.app.cacheDir, "outgoing/photo.png").apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(1, 2, 3)) }
        File(a.app.filesDir, "pick").writeText(photo.path + "\n")
        File(a.app.filesDir, "opened").writeText("")
        File(a.app.filesDir, "save-here").writeText("")
        val phone = a.openBea()
        phone.press("Attach")
        phone.press("Photos and videos")
        assertTrue("shown: ${phone.now()}", phone.see("photo.png"))
        phone.press("Send")
        assertTrue("shown: ${phone.now()}", phone.see("Open photo.png"))
        phone.press("Open photo.png")
        val opened = File(File(a.app.filesDir, "opened").readText())
        assertEquals(listOf<Byte>(1, 2, 3), opened.readBytes().toList())
        phone.press("Save")
        assertTrue("shown: ${phone.now()}", phone.see("Saved photo.png"))
        assertEquals(listOf<Byte>(1, 2, 3), File(a.app.filesDir, "saved/photo.png").readBytes().toList())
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
            assertTrue("shown: ${phone.now()}", phone.see("Choose a chat to share with"))
            assertTrue("shown: ${phone.now()}", phone.see("Bea"))
            phone.press("Bea")
            assertTrue("shown: ${phone.now()}", phone.see("Shared from another app: look · 1 file"))
            phone.enter("Message Bea", "for you")
            phone.press("Share with Bea")
            assertTrue("shown: ${phone.now()}", phone.see("Shared with Bea"))
            val said = soon { a.said().firstOrNull() }
            assertEquals("for you", said.text)
            assertEquals("note.txt", said.attachments.single().name)
            assertTrue(phone.now().none { it.contains("Shared from another app") })
            assertEquals(null, a.activity.app.incoming)
        }
    }

    /** The chat's text size is chosen on its slider, snapped to a stop, and kept. */
    @Test
    fun choosesTheTextSize() = AppOnStandIn().use { a ->
        a.knowingBea()
        val phone = a.openBea()
        phone.press(a.app.getString(R.string.text_size_menu))
        assertTrue("shown: ${phone.now()}", phone.see("Text size 100%"))
        a.slide(phone, 1.27f)
        assertTrue("shown: ${phone.now()}", phone.see("Text size 130%"))
        phone.press("Done")
        phone.idle(500)
        assertEquals(1.3f, a.activity.app.chatScale, 0.001f)
        assertEquals(1.3f, runBlocking { TextSize.of(a.app).first() }, 0.001f)
    }
}

/** Every Compose root in every window the app shows. */
@Suppress("UNCHECKED_CAST")
private fun composeRoots(): List<ViewRootForTest> {
    val global = Class.forName("android.view.WindowManagerGlobal")
    val views = global.getDeclaredField("mViews").apply { isAccessible = true }
        .get(global.getMethod("getInstance").invoke(null)) as List<View>
    fun roots(v: View): List<ViewRootForTest> =
        (if (v is ViewRootForTest) listOf(v) else emptyList()) +
            ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { roots(g.getChildAt(it)) } } ?: emptyList())
    return synchronized(views) { views.toList() }.flatMap { roots(it) }
}

/**
 * Lays out what was composed. The test's windows are never drawn, and Compose lays out a change
 * (a list's rows among it) as it draws, so the screen is laid out here before it is read.
 */
@OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
private fun Phone.settle() {
    idle(40)
    composeRoots().forEach { it.measureAndLayoutForTest() }
}

/** What is on screen, laid out. */
private fun Phone.now(): List<String> { settle(); return shown() }

/** Waits up to [ms] for [text] to be on the laid-out screen. */
private fun Phone.see(text: String, ms: Long = 30_000): Boolean {
    val until = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < until) {
        if (now().any { it.contains(text) }) return true
        idle(100)
    }
    return false
}

private fun Phone.press(text: String) { settle(); tap(text); settle() }

private fun Phone.enter(field: String, typed: String) { settle(); type(field, typed); settle() }

/** Moves the slider on screen (in any window) to [to], as a drag would. */
private fun AppOnStandIn.slide(phone: Phone, to: Float) {
    phone.settle()
    val set = composeRoots().flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
        .firstNotNullOfOrNull { it.config.getOrNull(SemanticsActions.SetProgress)?.action }
    assertNotNull("no slider on screen", set)
    activity.runOnUiThread { set!!.invoke(to) }
    phone.settle()
}
