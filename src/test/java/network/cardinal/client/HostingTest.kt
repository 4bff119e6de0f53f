package network.cardinal.client

import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Ref
import network.cardinal.standin.ShadowLocalSocketImpl
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Keeping someone's messages: offers, their answer and the end, on two people's stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [ShadowLocalSocketImpl::class])
class HostingTest {
    private fun AppOnStandIn.openChatWithBea(): AllWindowsPhone {
        val phone = AllWindowsPhone(activity)
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Bea"))
        phone.tap("Bea")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Details for Bea"))
        return phone
    }

    /** Bea's offer shows on its card in the chat with her, and is accepted there. */
    @Test
    fun acceptingAnOfferOnItsCard() = AppOnStandIn().use { a ->
        a.trustingEachOther()
        a.beaLink.askNow(Asks.HostOffer(Ref.Typed("Ada")))
        val phone = a.openChatWithBea()
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Bea offers to keep your messages while you're offline."))
        phone.tap("Accept")
        assertTrue(soon { a.beaLink.askNow(Asks.Hosting()).hosting.first().accepted.takeIf { it } })
        assertTrue("shown: ${phone.shown()}", phone.waitFor("✓ Bea keeps your messages"))
    }

}
