package network.cardinal.client

import android.content.Intent
import android.net.Uri
import java.io.File
import network.cardinal.client.wire.Asks
import network.cardinal.standin.ShadowLocalSocketImpl
import network.cardinal.standin.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The app's shell: the first run, every route shown, live updates and what stands above them. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [ShadowLocalSocketImpl::class])
class ShellTest {
    /** A new person goes from the start through the words and their check to the people list. */
    @Test
    fun firstRunReachesThePeopleList() = AppOnStandIn().use { a ->
        a.ada
        assertTrue("shown: ${a.shown()}", a.see("I am new to Cardinal"))
        a.press("I am new to Cardinal")
        assertTrue("shown: ${a.shown()}; service said: ${CardinalService.lastSaid(a.app)}", a.see("I wrote them down"))
        val words = a.shown().mapNotNull { Regex("""^(\d+)\. (\w+)$""").find(it) }
            .associate { it.groupValues[1].toInt() to it.groupValues[2] }
        assertEquals(24, words.size)
        a.press("I wrote them down")
        val asked = a.shown().mapNotNull { Regex("""^Word (\d+)""").find(it)?.groupValues?.get(1)?.toInt() }
        assertEquals("shown: ${a.shown()}", 2, asked.size)
        a.enter("Your name", "Ada")
        a.enter("Word ${asked[0]} ", words.getValue(asked[0]))
        a.enter("Word ${asked[1]} ", words.getValue(asked[1]))
        a.press("Finish")
        assertTrue("shown: ${a.shown()}", a.see("No chats yet"))
        assertEquals("Ada", a.ada.askNow(Asks.Me()).name)
        // At the top of the app, back leaves it.
        a.phone.back()
        assertTrue(a.activity.isFinishing)
    }

    /** Words that are not the ones asked for are refused, and the person stays in the setup to try again. */
    @Test
    fun wrongWordsKeepTheSetup() = AppOnStandIn().use { a ->
        a.ada
        assertTrue(a.see("I am new to Cardinal"))
        a.press("I am new to Cardinal")
        assertTrue(a.see("I wrote them down"))
        a.press("I wrote them down")
        val asked = a.shown().mapNotNull { Regex("""^Word (\d+)""").find(it)?.groupValues?.get(1)?.toInt() }
        a.enter("Your name", "Ada")
        a.enter("Word ${asked[0]} ", "wrong")
        a.enter("Word ${asked[1]} ", "words")
        a.press("Finish")
        assertTrue("shown: ${a.shown()}", a.see("not the words asked for"))
        assertTrue(a.shown().any { it.startsWith("Finish") })
        assertNull(a.ada.askNow(Asks.Status()).identity)
    }

    /** A phone joins its person's other device by the code it shows, and reaches the people list. */
    @Test
    fun joiningAnotherDeviceReachesThePeopleList() = AppOnStandIn().use { a ->
        a.ada
        assertTrue(a.see("I use Cardinal on another device"))
        a.press("I use Cardinal on another device")
        a.enter("This phone's name", "Bea's tablet")
        a.press("Show the code")
        assertTrue("shown: ${a.shown()}", a.see("type this code"))
        val code = a.shown().firstNotNullOf { Regex("""^\d{3}-\d{3}$""").find(it)?.value }
        assertEquals("Bea's tablet", a.beaLink.askNow(Asks.PairType(code)).name)
        assertTrue("shown: ${a.shown()}", a.see("This phone is joined."))
        assertTrue("shown: ${a.shown()}", a.see("No chats yet"))
        // The note goes once seen.
        a.press("OK")
        assertTrue(a.shown().none { it.contains("This phone is joined.") })
    }

    /** A change the service reports while the list is shown brings it up to date. */
    @Test
    fun aChangeReloadsTheList() = AppOnStandIn().use { a ->
        setUp(a.ada, "Ada")
        assertTrue("shown: ${a.shown()}", a.see("No chats yet"))
        a.meetBea()
        assertTrue("shown: ${a.shown()}", a.see("Bea"))
    }

    /** When the service's program ends, the banner says Cardinal is starting. */
    @Test
    fun aGoneServiceShowsTheBanner() = AppOnStandIn().use { a ->
        setUp(a.ada, "Ada")
        assertTrue(a.see("No chats yet"))
        assertTrue(a.shown().none { it.contains("Starting Cardinal") })
        a.stopService()
        assertTrue("shown: ${a.shown()}", a.see("Starting Cardinal"))
    }

    /** A program that cannot take its store, as another holds it, is said to be running already. */
    @Test
    fun anotherHoldingTheStoreIsSaid() {
        var holder: StandIn? = null
        AppOnStandIn { app ->
            holder = StandIn(app.filesDir, File(app.filesDir, "held").path).also { check(it.start()) }
        }.use { a ->
            try {
                assertTrue("shown: ${a.shown()}", a.see("Cardinal is already running."))
            } finally {
                holder?.close()
            }
        }
    }

    /** A share from another app waits in the model; an invitation link is taken to Add. */
    @Test
    fun sharesAndLinksComeIn() {
        val shared = Uri.parse("content://elsewhere/photo.jpg")
        val send = Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, shared).putExtra(Intent.EXTRA_TEXT, "look")
        AppOnStandIn(send).use { a ->
            assertEquals(AppModel.Incoming(listOf(shared), "look"), a.activity.app.incoming)
            a.controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/i/1234")))
            a.phone.idle()
            assertEquals("https://example.org/i/1234", a.activity.app.arrived)
            assertEquals(Screen.Add(false), a.activity.app.screen)
        }
    }

    /** A file the model has ready goes to another app through the FileProvider, once. */
    @Test
    fun aFileOpensElsewhere() = AppOnStandIn().use { a ->
        val file = File(a.app.cacheDir, "open/1/notes.txt").apply { parentFile!!.mkdirs(); writeText("hi") }
        a.activity.app.openLocal(file)
        a.phone.idle()
        val started = shadowOf(a.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("content://network.cardinal.client.files/open/1/notes.txt", started.data.toString())
        assertEquals("text/plain", started.type)
        assertNull(a.activity.app.toOpen)
    }
}
