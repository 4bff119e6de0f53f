/*
 * Tests Ada's devices screen, reached through the settings, with a second StandIn acting as her
 * tablet. ready() sets up Ada and Bea and waits for Bea on the people list. tablet() starts the
 * second StandIn in the shared folder and gets a pairing code from it, and joined() polls it until
 * it has paired. Tests pair by typing that code, either on Ada's link or in the Add dialog, and
 * close the tablet in finally.
 */
package network.cardinal.client

import network.cardinal.standin.Phone
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import java.io.File
import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Ref
import network.cardinal.standin.ShadowLocalSocketImpl
import network.cardinal.standin.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Ada's devices, on the screen she reaches from the settings, and text shared to them from another app. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [ShadowLocalSocketImpl::class])
class DevicesTest {
    /** Ada, set up and knowing Bea, on the people list. */
    private fun AppOnStandIn.ready(): Phone {
        setUp(ada, "Ada")
        meetBea()
        val phone = Phone(activity)
        // Once the people list holds Bea; the first start of the service can be slow.
        val until = System.currentTimeMillis() + 90_000
        // Idles the UI 200 ms at a time so the app keeps running; at the deadline the loop stops
        // and the assertion fails with what is shown.
        while (activity.app.people.none { it.name == "Bea" } && System.currentTimeMillis() < until) phone.idle(200)
        assertTrue("shown: ${phone.shown()}", activity.app.people.any { it.name == "Bea" })
        return phone
    }

    /**
     * The devices row is tapped only after waitFor finds it in the settings.
     */
    private fun Phone.toDevices(app: android.app.Application) {
        tap(app.getString(R.string.more_options))
        tap(app.getString(R.string.settings))
        assertTrue("shown: ${shown()}", waitFor("Your devices"))
        tap("Your devices")
        assertTrue("shown: ${shown()}", waitFor("The devices of Ada"))
    }

    /** Another device of Ada's, a stand-in of its own in the same shared folder, showing a code to join. */
    private fun AppOnStandIn.tablet(): Pair<StandIn, String> {
        // The shared folder's path is read from the standin-shared.path file in Ada's files
        // folder, so the tablet sits beside Ada's phone in that folder.
        val shared = File(File(app.filesDir, "standin-shared.path").readText())
        val tablet = StandIn(File(shared, "tablet"), File(shared, "tablet/s").path, shared = shared)
        // check throws if start returns false, so the test stops before any pairing is tried.
        check(tablet.start())
        // The name given to PairShow is the one the tests later look for on Ada's devices screen.
        return tablet to ServiceLink(tablet.socket).askNow(Asks.PairShow("Ada's tablet")).code
    }

    /** Waits until [tablet] has joined Ada's devices. */
    private fun joined(tablet: StandIn) {
        val link = ServiceLink(tablet.socket)
        val until = System.currentTimeMillis() + 10_000
        // Asks every 100 ms for up to 10 seconds; if the tablet never joins, the assertion fails
        // with the last state.
        while (link.askNow(Asks.PairStatus()).state != "joined" && System.currentTimeMillis() < until) Thread.sleep(100)
        assertEquals("joined", link.askNow(Asks.PairStatus()).state)
    }

    @Test
    fun listsTheDevicesAndTheirCopies() = AppOnStandIn().use { a ->
        val phone = a.ready()
        val (tablet, code) = a.tablet()
        try {
            // Ada's link takes the code directly, so this pairing does not go through the devices
            // screen.
            a.ada.askNow(Asks.PairType(code))
            joined(tablet)
            phone.toDevices(a.app)
            assertTrue("shown: ${phone.shown()}", phone.waitFor("Ada's tablet"))
            assertTrue(phone.shown().any { it.startsWith("Ada's phone") })
            assertTrue(phone.shown().any { it.contains("This device") })
            // Two of two: Ada's phone and the tablet each hold a whole copy.
            assertTrue("shown: ${phone.shown()}", phone.waitFor("Whole copies: 2 of 2 devices"))
            // Back goes to the settings.
            phone.back()
            assertEquals(Screen.Settings, a.activity.app.screen)
        } finally {
            // Closed in finally so the tablet's StandIn does not outlast the test when an
            // assertion fails.
            tablet.close()
        }
    }

    @Test
    fun renamesADevice() = AppOnStandIn().use { a ->
        val phone = a.ready()
        phone.toDevices(a.app)
        phone.tap("Rename Ada's phone")
        // Typed with spaces around it; the check below expects the stored name to be trimmed.
        phone.type("Device name", " Ada's laptop ")
        phone.tap("Rename")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Rename Ada's laptop"))
        assertEquals("Ada's laptop", a.ada.askNow(Asks.Status()).devices.first { it.this_ }.name)
    }

    @Test
    fun anOlderServiceThatCannotRenameSaysSo() = AppOnStandIn(before = { File(it.filesDir, "standin-older").writeText("device-rename\n") }).use { a ->
        val phone = a.ready()
        phone.toDevices(a.app)
        phone.tap("Rename Ada's phone")
        phone.type("Device name", "Ada's laptop")
        phone.tap("Rename")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("This version of Cardinal cannot rename devices"))
        assertTrue(phone.shown().contains("Rename Ada's phone"))
    }

    @Test
    fun addsADeviceByTheCodeItShows() = AppOnStandIn().use { a ->
        val phone = a.ready()
        val (tablet, code) = a.tablet()
        try {
            phone.toDevices(a.app)
            // This time the code goes in through the Add dialog, not through Ada's link.
            phone.tap("Add a device")
            phone.type("Code", code)
            phone.tap("Add")
            assertTrue("shown: ${phone.shown()}", phone.waitFor("Ada's tablet is added."))
            joined(tablet)
            assertTrue("shown: ${phone.shown()}", phone.waitFor("Rename Ada's tablet"))
            // Read with the list that says it is online, its copy is whole too.
            assertTrue("shown: ${phone.shown()}", phone.shown().contains("Ada's tablet: whole"))
        } finally {
            tablet.close()
        }
    }

    @Test
    fun offersANewAlwaysOnDeviceToTheGroups() = AppOnStandIn().use { a ->
        val phone = a.ready()
        // Bea's phone comes to keep Ada's account: a new always-on device.
        val ada = a.beaLink.askNow(Asks.Contacts()).contacts.first().identity
        val bea = a.ada.askNow(Asks.Contacts()).contacts.first().identity
        a.beaLink.askNow(Asks.HostOffer(Ref.Id(ada)))
        val until = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < until) {
            // HostAccept is retried every 100 ms, and runCatching swallows each failure. The loop
            // ends on the first success or after 10 seconds, and the host count below checks the
            // outcome.
            if (runCatching { a.ada.askNow(Asks.HostAccept(Ref.Id(bea))) }.isSuccess) break
            Thread.sleep(100)
        }
        assertEquals(1, a.ada.askNow(Asks.RecoverySheet()).hosts.size)
        phone.toDevices(a.app)
        assertTrue("shown: ${phone.shown()}", phone.waitFor("is always on"))
        phone.tap("Done")
        phone.idle(1_000)
        // Tapping Done has emptied the app's list of new devices, and the refresh below must not
        // fill it again.
        assertTrue(a.activity.app.newDevices.isEmpty())
        // Seen once, it is not offered again.
        a.activity.runOnUiThread { a.activity.app.refresh() }
        phone.idle(1_000)
        assertFalse(phone.shown().any { it.contains("is always on") })
    }

    @Test
    fun sharedTextGoesToTheOtherDevices() = AppOnStandIn().use { a ->
        a.ready()
        val (tablet, code) = a.tablet()
        try {
            a.ada.askNow(Asks.PairType(code))
            joined(tablet)
            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "milk, eggs")
            val share = Robolectric.buildActivity(ShareToDevices::class.java, send).setup().get()
            val until = System.currentTimeMillis() + 10_000
            // Idles the share activity until a toast appears, for up to 10 seconds.
            while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < until) Phone(share).idle(100)
            assertEquals("Copied to your other device", ShadowToast.getTextOfLatestToast())
            assertTrue(share.isFinishing)
            // The tablet has it to copy there.
            assertEquals("milk, eggs", ServiceLink(tablet.socket).askNow(Asks.Clip()).text)
            // What the tablet copies, the app's service tells at once.
            ServiceLink(tablet.socket).askNow(Asks.ClipCopy("gate B22, 14:05"))
            val notices = shadowOf(a.app.getSystemService(NotificationManager::class.java))
            val clip = soon { notices.allNotifications.firstOrNull { it.channelId == "clip" } }
            // The title names the device by the name it was given at PairShow.
            assertEquals("Copied on Ada's tablet", clip.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
            assertEquals("gate B22, 14:05", clip.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        } finally {
            tablet.close()
        }
    }
}
