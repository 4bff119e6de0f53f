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
    /** Ada offers from Bea's Connection screen; Bea accepts on her device; Ada ends it, and Settings › Helping lists nothing. */
    @Test
    fun offeringAcceptingAndEnding() = AppOnStandIn().use { a ->
        a.trustingEachOther()
        val phone = a.openBea()
        phone.tap("Details for Bea")
        phone.tap("Connection")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Offer to keep Bea's messages…"))
        phone.tap("Offer to keep Bea's messages…")
        assertTrue("shown: ${phone.shown()}", phone.waitFor(hostTells("Bea")))
        phone.tap("Offer")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("You offered to host Bea on Ada's phone. They have not answered yet."))
        val offer = soon { a.beaLink.askNow(Asks.Hosting()).hosting.firstOrNull() }
        assertFalse(offer.mine)
        assertTrue(offer.devices == listOf("Ada's phone"))

        a.beaLink.askNow(Asks.HostAccept(Ref.Typed("Ada")))
        assertTrue("shown: ${phone.shown()}", phone.waitFor("You host Bea on Ada's phone"))
        phone.tap("End hosting")
        assertTrue(soon { a.beaLink.askNow(Asks.Hosting()).hosting.first().ended.takeIf { it } })
        // With nothing standing, it can be offered again.
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Offer to keep Bea's messages…"))
        repeat(3) { phone.back() }
        // With every arrangement ended, the list says so.
        assertTrue(a.onPart("Helping", "You keep nobody's messages, and nobody keeps yours.").shown().none { it.contains("You keep Bea's messages") })
    }

    /** Bea's offer shows on its card in the chat with her, and is accepted there. */
    @Test
    fun acceptingAnOfferOnItsCard() = AppOnStandIn().use { a ->
        a.trustingEachOther()
        a.beaLink.askNow(Asks.HostOffer(Ref.Typed("Ada")))
        val phone = a.openBea()
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Bea offers to keep your messages while you're offline."))
        phone.tap("Accept")
        assertTrue(soon { a.beaLink.askNow(Asks.Hosting()).hosting.first().accepted.takeIf { it } })
        assertTrue("shown: ${phone.shown()}", phone.waitFor("✓ Bea keeps your messages"))
    }

    /** A declined offer is ended on both sides, and said so to the one who made it. */
    @Test
    fun decliningAnOffer() = AppOnStandIn().use { a ->
        a.trustingEachOther()
        a.beaLink.askNow(Asks.HostOffer(Ref.Typed("Ada")))
        val phone = a.openBea()
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Bea offers to keep your messages while you're offline."))
        phone.tap("Decline")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("You declined Bea's offer"))
        val theirs = soon { a.beaLink.askNow(Asks.Hosting()).hosting.first().takeIf { it.ended } }
        assertTrue(theirs.declined)
    }

    /** Settings › Helping lists every arrangement, and each leads to that person's Connection screen. */
    @Test
    fun theHelpingListLeadsToTheConnection() = AppOnStandIn().use { a ->
        a.trustingEachOther()
        a.beaLink.askNow(Asks.HostOffer(Ref.Typed("Ada")))
        val phone = a.onPart("Helping", "Bea offers to keep your messages")
        phone.tap("Bea offers to keep your messages")
        assertTrue("shown: ${phone.shown()}", phone.waitFor(ANSWER_ON_CARD))
        assertTrue(phone.shown().any { it.contains("Bea offers to host you") })
    }

    /** Bea keeps Ada's messages; from Bea's Connection screen Ada has her told where that host is, then no longer. */
    @Test
    fun tellingWhereTheHostsAre() = AppOnStandIn().use { a ->
        a.trustingEachOther()
        a.beaLink.askNow(Asks.HostOffer(Ref.Typed("Ada")))
        soon { a.ada.askNow(Asks.Hosting()).hosting.firstOrNull() }
        a.ada.askNow(Asks.HostAccept(Ref.Typed("Bea")))
        val phone = a.openBea()
        phone.tap("Details for Bea")
        phone.tap("Connection")
        phone.tap("Tell Bea where your hosts are")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Bea is told where Bea's phone is."))
        phone.tap("Stop telling Bea where Bea's phone is")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Bea is no longer told where Bea's phone is."))
    }
}
