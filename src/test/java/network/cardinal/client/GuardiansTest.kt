package network.cardinal.client

import network.cardinal.standin.Phone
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
import org.robolectric.annotation.Config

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

/** Ada's old device (a second stand-in, returned) has Bea, who guards her, as her one guardian. */
internal fun AppOnStandIn.guardedByBea(): StandIn {
    val old = another("oldada")
    val oldLink = ServiceLink(old.socket)
    setUp(oldLink, "Ada")
    oldLink.askNow(Asks.Accept(code = beaLink.askNow(Asks.Invite(name = "Ada")).code))
    soon { beaLink.askNow(Asks.Contacts()).contacts.firstOrNull { it.name == "Ada" } }
    oldLink.askNow(Asks.GuardiansAsk(Ref.Typed("Bea")))
    soon { beaLink.askNow(Asks.Guarding()).asked.takeIf { "Ada" in it } }
    beaLink.askNow(Asks.GuardingAccept(Ref.Typed("Ada")))
    soon { oldLink.askNow(Asks.Guardians()).ready.takeIf { it.isNotEmpty() } }
    oldLink.askNow(Asks.GuardiansSet(listOf(Ref.Typed("Bea")), 1L, 0L, null))
    soon { beaLink.askNow(Asks.Guarding()).guarding.firstOrNull() }
    return old
}

/** Your guardians, guarding others and recovery, run from the app as a person would. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [ShadowLocalSocketImpl::class])
class GuardiansTest {
    /** Ada asks Bea from the app; Bea accepts on her own device, and Ada sees she can choose her. */
    @Test
    fun askingSomeoneToBeYourGuardian() = AppOnStandIn().use { a ->
        a.trustingEachOther()
        val phone = a.onPart("Recovery", "Your guardians")
        phone.tap("Ask someone…")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Ask Bea"))
        phone.tap("Ask Bea")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Asked, with no answer yet: Bea."))
        soon { a.beaLink.askNow(Asks.Guarding()).asked.takeIf { "Ada" in it } }
        a.beaLink.askNow(Asks.GuardingAccept(Ref.Typed("Ada")))
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Accepted, and can be chosen: Bea."))
    }

    /** Bea asks Ada; Ada accepts in the app, and Bea can then choose her. */
    @Test
    fun acceptingToGuardSomeone() = AppOnStandIn().use { a ->
        a.trustingEachOther()
        a.beaLink.askNow(Asks.GuardiansAsk(Ref.Typed("Ada")))
        val phone = a.onPart("Recovery", "Your guardians")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Bea asked you to be their guardian."))
        phone.tap("Accept guarding Bea")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("You accepted guarding Bea. They have not chosen you yet."))
        assertEquals(listOf("Ada"), soon { a.beaLink.askNow(Asks.Guardians()).ready.takeIf { it.isNotEmpty() } })
    }

    /** Choosing an accepted guardian makes her one; a later change waits for her to confirm it. */
    @Test
    fun choosingAndChangingGuardians() = AppOnStandIn().use { a ->
        a.trustingEachOther()
        a.ada.askNow(Asks.GuardiansAsk(Ref.Typed("Bea")))
        soon { a.beaLink.askNow(Asks.Guarding()).asked.takeIf { "Ada" in it } }
        a.beaLink.askNow(Asks.GuardingAccept(Ref.Typed("Ada")))
        soon { a.ada.askNow(Asks.Guardians()).ready.takeIf { it.isNotEmpty() } }
        val phone = a.onPart("Recovery", "Your guardians")
        phone.tap("Choose guardians…")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Bea (accepted)"))
        phone.tap("Bea (accepted)")
        phone.tap("Choose")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Bea can give you back who you are, after 24 hours."))
        assertEquals(1L, soon { a.beaLink.askNow(Asks.Guarding()).guarding.firstOrNull() }.threshold)

        // A change now goes to Bea to confirm first.
        phone.tap("Change guardians…")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("your guardian now"))
        phone.tap("7 days")
        phone.tap("Choose")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("A change of your guardians to Bea"))
        val change = soon { a.beaLink.askNow(Asks.Guarding()).guarding.firstOrNull()?.changes?.firstOrNull() }
        a.beaLink.askNow(Asks.GuardingConfirmChange(Ref.Typed("Ada"), change.fingerprint, true))
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Bea can give you back who you are, after 7 days."))
    }

    /** A code that is no recovery invitation is said so, and the recovery does not start. */
    @Test
    fun aWrongRecoveryCodeIsSaid() = AppOnStandIn().use { a ->
        a.ada
        val phone = Phone(a.activity)
        assertTrue("shown: ${phone.shown()}", phone.waitFor(LOST))
        phone.tap(LOST)
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Recovery invitation"))
        phone.type("Recovery invitation", "1234-5678-9012")
        phone.tap("Start the recovery")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("That is not a recovery invitation: 1234-5678-9012"))
        assertEquals(false, a.ada.askNow(Asks.Recover()).underWay)
    }

    /**
     * Ada lost her devices. Her guardian Bea makes her a recovery invitation; on a new phone Ada
     * starts with it, Bea agrees and confirms with the five words, and Ada finishes with new words.
     */
    @Test
    fun recoveringWithAGuardian() = AppOnStandIn().use { a ->
        val old = a.guardedByBea()
        try {
            val oldLink = ServiceLink(old.socket)
            val code = a.beaLink.askNow(Asks.GuardingInvite(Ref.Typed("Ada"))).code

            a.ada
            val phone = Phone(a.activity)
            assertTrue("shown: ${phone.shown()}", phone.waitFor(LOST))
            phone.tap(LOST)
            assertTrue(phone.waitFor("Recovery invitation"))
            phone.type("Recovery invitation", code)
            phone.tap("Start the recovery")
            val print = soon { a.beaLink.askNow(Asks.Guarding()).guarding.first().recoveries.firstOrNull() }.fingerprint
            assertTrue("shown: ${phone.shown()}", phone.waitFor("1 guardian is in touch."))
            assertTrue("shown: ${phone.shown()}", phone.waitFor(print))
            // Ada's old device hears of it, and could say it is not her.
            assertNotNull(soon { oldLink.askNow(Asks.Guardians()).recoveries.firstOrNull() })
            // A guardian here with her would take up the code this device shows for them.
            phone.tap("For a guardian here with you")
            assertTrue("shown: ${phone.shown()}", phone.waitFor("Only someone who guards you can use it"))
            phone.back()

            a.beaLink.askNow(Asks.GuardingEndorse(Ref.Typed("Ada"), print, true))
            soon { a.beaLink.askNow(Asks.Guarding()).guarding.first().recoveries.first().confirmFromMs }
            a.beaLink.askNow(Asks.GuardingConfirm(Ref.Typed("Ada"), print, true))
            assertTrue("shown: ${phone.shown()}", phone.waitFor("In effect: you are you again, once you finish."))
            phone.tap("Within the last hour")
            phone.tap("Finish the recovery")
            assertTrue("shown: ${phone.shown()}", phone.waitFor("Your new words"))
            phone.tap("I wrote them down")
            assertTrue("shown: ${phone.shown()}", phone.waitFor("Pair your devices again"))
            phone.tap("Done")
            assertTrue("shown: ${phone.shown()}", phone.waitFor("More options"))
            assertEquals("Ada", a.ada.askNow(Asks.Me()).name)
        } finally {
            old.close()
        }
    }

    /** With no code, Ada's new phone shows one for Bea, here with her; Bea takes it up for Ada, and the recovery has her. */
    @Test
    fun recoveringWithAGuardianHere() = AppOnStandIn().use { a ->
        val old = a.guardedByBea()
        try {
            a.ada
            val phone = Phone(a.activity)
            assertTrue("shown: ${phone.shown()}", phone.waitFor(LOST))
            phone.tap(LOST)
            phone.tap("For a guardian here with you")
            assertTrue("shown: ${phone.shown()}", phone.waitFor("Only someone who guards you can use it"))
            val code = Regex("\\d{4}-\\d{4}-\\d{4}").find(phone.shown().joinToString(" "))!!.value
            a.beaLink.askNow(Asks.Accept(code = code, for_ = Ref.Typed("Ada")))
            phone.back()
            assertTrue("shown: ${phone.shown()}", phone.waitFor("1 guardian is in touch."))
            assertEquals(a.ada.askNow(Asks.Recover()).fingerprint, a.beaLink.askNow(Asks.Guarding()).guarding.first().recoveries.single().fingerprint)
        } finally {
            old.close()
        }
    }

    /**
     * Ada guards Bea. Bea's new device starts with the invitation Ada makes in the app; Ada agrees
     * and confirms with the five words it shows, and that recovery is in effect.
     */
    @Test
    fun helpingSomeoneYouGuardRecover() = AppOnStandIn().use { a ->
        a.trustingEachOther()
        a.beaLink.askNow(Asks.GuardiansAsk(Ref.Typed("Ada")))
        soon { a.ada.askNow(Asks.Guarding()).asked.takeIf { "Bea" in it } }
        a.ada.askNow(Asks.GuardingAccept(Ref.Typed("Bea")))
        soon { a.beaLink.askNow(Asks.Guardians()).ready.takeIf { it.isNotEmpty() } }
        a.beaLink.askNow(Asks.GuardiansSet(listOf(Ref.Typed("Ada")), 1L, 0L, null))
        val phone = a.onPart("Recovery", "Your guardians")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Recovery invitation for Bea"))
        phone.tap("Recovery invitation for Bea")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("For Bea's new device"))
        val code = a.activity.app.shownInvitation!!.code
        phone.tap("Done")

        val fresh = a.another("newbea")
        try {
            val newLink = ServiceLink(fresh.socket)
            val print = newLink.askNow(Asks.RecoverStart(code)).fingerprint
            assertTrue("shown: ${phone.shown()}", phone.waitFor("Agree…"))
            phone.tap("Agree…")
            phone.type("The five words", "one two three four five")
            phone.tap("Agree")
            assertTrue("shown: ${phone.shown()}", phone.waitFor("those are not the five words"))
            phone.type("The five words", print)
            phone.tap("Agree")
            soon { newLink.askNow(Asks.Recover()).endorsed?.takeIf { it > 0 } }
            assertTrue("shown: ${phone.shown()}", phone.waitFor("Confirm…"))
            phone.tap("Confirm…")
            phone.type("The five words", print)
            phone.tap("Confirm")
            assertEquals(true, soon { newLink.askNow(Asks.Recover()).inEffect?.takeIf { it } })
        } finally {
            fresh.close()
        }
    }
}
