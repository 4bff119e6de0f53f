package network.cardinal.client

import android.os.Looper
import java.io.File
import java.time.Duration
import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Ref
import network.cardinal.standin.ShadowLocalSocketImpl
import network.cardinal.standin.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Waits up to [ms] for [what] to give something, through another person's stand-in, letting the
 * app's main thread run meanwhile.
 */
internal fun <T> soon(ms: Long = 20_000, what: () -> T?): T {
    val until = System.currentTimeMillis() + ms
    while (true) {
        what()?.let { return it }
        if (System.currentTimeMillis() > until) throw AssertionError("not in time")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(50)
    }
}

/** Ada, set up, and Bea know and trust each other. */
internal fun AppOnStandIn.trustingEachOther() {
    setUp(ada, "Ada")
    meetBea()
    ada.askNow(Asks.Contact(Ref.Typed("Bea"), "trust"))
    soon { beaLink.askNow(Asks.Contacts()).contacts.firstOrNull { it.name == "Ada" } }
    beaLink.askNow(Asks.Contact(Ref.Typed("Ada"), "trust"))
    // Set up behind the app's back: it looks again, as it would on coming back to the front.
    activity.app.refresh()
}

/** Another person's stand-in, sharing the app's folder. */
internal fun AppOnStandIn.another(name: String): StandIn {
    val shared = File(File(app.filesDir, "standin-shared.path").readText())
    return StandIn(File(shared, name), File(shared, "$name/s").path, shared = shared).also { check(it.start()) }
}

/** Your guardians, guarding others and recovery, run from the app as a person would. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [ShadowLocalSocketImpl::class])
class GuardiansTest {
    private fun AppOnStandIn.openRecovery(): AllWindowsPhone {
        val phone = AllWindowsPhone(activity)
        assertTrue("shown: ${phone.shown()}", phone.waitFor("More options"))
        phone.tap("More options")
        phone.tap("Settings")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Recovery"))
        phone.tap("Recovery")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Your guardians"))
        return phone
    }

    /** A code that is no recovery invitation is said so, and the recovery does not start. */
    @Test
    fun aWrongRecoveryCodeIsSaid() = AppOnStandIn().use { a ->
        a.ada
        val phone = AllWindowsPhone(a.activity)
        assertTrue("shown: ${phone.shown()}", phone.waitFor(LOST))
        phone.tap(LOST)
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Recovery invitation"))
        phone.type("Recovery invitation", "1234-5678-9012")
        phone.tap("Start the recovery")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("That is not a recovery invitation: 1234-5678-9012"))
        assertEquals(false, a.ada.askNow(Asks.Recover()).underWay)
    }

}
