package network.cardinal.client

import android.content.Intent
import android.net.Uri
import java.io.File
import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Ref
import network.cardinal.standin.Phone
import network.cardinal.standin.ShadowLocalSocketImpl
import network.cardinal.standin.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * Invitations, waiting items, groups and a person's details, worked from MainActivity as a person
 * would: Ada is the app's own stand-in, and the others are stand-ins in this JVM sharing its folder.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [ShadowLocalSocketImpl::class])
class GroupsTest {
    /** Ada makes an invitation meant for Bob; Bea uses it, and Ada keeps the name Bea gave herself. */
    @Test
    fun invitationMadeHereAndUsedThere() = world("Bea") {
        assertTrue(shown(), see(activity.getString(R.string.new_chat)))
        tap(activity.getString(R.string.new_chat))
        tap(activity.getString(R.string.invite_someone))
        type("Who is it for? (optional)", "Bob")
        tap("Make an invitation")
        assertTrue(shown(), see("Invitation for Bob"))
        assertTrue(shown(), now().contains("QR code"))
        val code = activity.app.invitation!!
        assertTrue(shown(), now().contains(code))

        link("Bea").askNow(Asks.Accept(code = code))
        assertTrue(shown(), see("Use Bea"))
        assertEquals(listOf("Bob"), ada.askNow(Asks.Contacts()).contacts.map { it.name })
        tap("Use Bea")
        until { ada.askNow(Asks.Contacts()).contacts.map { it.name } == listOf("Bea") }
        tap("Done")
        assertTrue(shown(), see("Bea"))
        assertTrue(link("Bea").askNow(Asks.Contacts()).contacts.any { it.name == "Ada" })
    }

    /** A link that arrives fills in the code; an unknown code is said so, and a real one connects. */
    @Test
    fun invitationUsedHere() = world("Bea") {
        // The link comes from another app, as a view of it.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("1234-0000-9999-1111")))
        assertTrue(shown(), see("1234-0000-9999-1111"))
        assertEquals(null, activity.app.arrived)
        tap("Connect")
        assertTrue(shown(), see("No such invitation"))
        assertEquals(emptyList<Any>(), ada.askNow(Asks.Contacts()).contacts)

        val code = link("Bea").askNow(Asks.Invite(name = "Ada")).code
        type("Invitation code", code)
        tap("Connect")
        assertTrue(shown(), see("Connected."))
        assertTrue(shown(), see("Bea"))
        until { link("Bea").askNow(Asks.Contacts()).contacts.any { it.name == "Ada" } }
    }

    /** The code a new device of someone Ada guards shows: the service asks whom, Ada says, and the recovery starts there. */
    @Test
    fun invitationForSomeoneGuarded() = world("Bea") {
        meet("Bea")
        val bea = link("Bea")
        bea.askNow(Asks.GuardiansAsk(Ref.Typed("Ada")))
        until { runCatching { ada.askNow(Asks.GuardingAccept(Ref.Typed("Bea"))) }.isSuccess }
        until { runCatching { bea.askNow(Asks.GuardiansSet(listOf(Ref.Typed("Ada")))) }.isSuccess }
        until { ada.askNow(Asks.Guarding()).guarding.any { it.name == "Bea" } }
        // Bea's new device, not set up, shows a code for a guardian here with her.
        val root = others.getValue("Bea").shared.root
        StandIn(File(root, "newbea"), File(root, "newbea/s").path, shared = root).use { fresh ->
            check(fresh.start())
            val newBea = ServiceLink(fresh.socket)
            val showing = newBea.askNow(Asks.RecoverInvite())

            assertTrue(shown(), see(activity.getString(R.string.new_chat)))
            tap(activity.getString(R.string.new_chat))
            type("Invitation code", showing.code)
            tap("Connect")
            assertTrue(shown(), see("Whose new device is this?"))
            tap("Bea")
            assertTrue(shown(), see(whomTakenUp("Bea")))
            assertEquals(null, activity.app.askingWhom)
            until { newBea.askNow(Asks.Recover()).let { it.underWay && it.fingerprint == showing.fingerprint && it.guardians == 1L } }
        }
    }

    /** In a group Ada made, she adds someone, changes a role and takes someone out, from its details. */
    @Test
    fun groupMadeAndLookedAfter() = world("Bea", "Cy") {
        meet("Bea")
        meet("Cy")
        ada.askNow(Asks.GroupCreate("Walkers", listOf(Ref.Typed("Bea"))))
        assertTrue(shown(), see("Walkers"))
        tap("Walkers")
        tap("Details for Walkers")
        assertTrue(shown(), see("Ada · Owner (you)"))
        assertTrue(shown(), now().any { it.startsWith("Bea") })

        tap("Add people")
        tap("Cy")
        tap("Add")
        assertTrue(shown(), see("3 members"))
        until { link("Cy").askNow(Asks.Groups()).offers.any { it.name == "Walkers" } }

        tap("Bea")
        tap(CHANGE_ROLE_ITEM)
        tap("Admin")
        tap(CHANGE_ROLE)
        assertTrue(shown(), see(makeAdminTitle("Bea")))
        tap(MAKE_ADMIN)
        assertTrue(shown(), see("Bea · Admin"))

        tap("Cy")
        tap(TAKE_OUT_ITEM)
        assertTrue(shown(), now().any { it.contains(takeOutTitle("Cy", "Walkers")) })
        tap(TAKE_OUT)
        assertTrue(shown(), see(takenOutLine("Cy", "Walkers")))
        assertTrue(shown(), see("Taken out of the group: Cy"))
        until {
            val beaSees = link("Bea").askNow(Asks.Groups()).groups.first { it.name == "Walkers" }
            beaSees.role == "admin" && beaSees.moved?.takenOut == listOf("Cy")
        }
    }

    /** In a group someone else looks after: a move is seen, Ada asks to meet a member, leaves and rejoins. */
    @Test
    fun groupJoinedSeenLeftRejoined() = world("Bea", "Cy") {
        meet("Bea")
        val bea = link("Bea")
        val cy = link("Cy")
        cy.askNow(Asks.Accept(code = bea.askNow(Asks.Invite(name = "Cy")).code))
        until { bea.askNow(Asks.Contacts()).contacts.size == 2 }
        val g = bea.askNow(Asks.GroupCreate("Walkers", listOf(Ref.Typed("Ada"), Ref.Typed("Cy")))).group
        until { ada.askNow(Asks.Groups()).groups.isNotEmpty() && cy.askNow(Asks.Groups()).groups.isNotEmpty() }
        bea.askNow(Asks.GroupRole(Ref.Id(g), Ref.Typed("Cy"), "reader"))

        assertTrue(shown(), see("Walkers"))
        tap("Walkers")
        val moved = "Bea moved Walkers on: Cy is now a reader. It carries on here with what it had."
        assertTrue(shown(), see(moved))
        tap("Details for Walkers")
        assertTrue(shown(), see(moved))
        tap(MOVED_SEEN)
        until { now().none { it.contains(moved) } }

        tap("Cy · Reader")
        tap("Ask to meet Cy")
        assertTrue(shown(), see("Asked"))
        until { cy.askNow(Asks.Introductions()).introductions.any { it.name == "Ada" && it.group == "Walkers" } }

        tap("Leave Walkers")
        assertTrue(shown(), see("Leave Walkers?"))
        tap("Leave")
        assertTrue(shown(), see(GROUPS_YOU_LEFT))
        until { bea.askNow(Asks.GroupMembers(Ref.Id(g))).members.none { it.name == "Ada" && !it.left } }
        tap("Rejoin")
        assertTrue(shown(), see("You are back in Walkers"))
        until { bea.askNow(Asks.GroupMembers(Ref.Id(g))).members.any { it.name == "Ada" && !it.left } }
    }

    /** The owner leaving chooses who looks after the group, or leaves it with no one. */
    @Test
    fun ownerLeavingChoosesWhoLooksAfter() = world("Bea") {
        meet("Bea")
        ada.askNow(Asks.GroupCreate("Walkers", listOf(Ref.Typed("Bea"))))
        assertTrue(shown(), see("Walkers"))
        tap("Walkers")
        tap("Details for Walkers")
        assertTrue(shown(), see("2 members"))
        tap("Leave Walkers")
        assertTrue(shown(), see(whoLooksAfter("Walkers")))
        tap("Bea")
        tap("Leave")
        assertTrue(shown(), see("Bea look after it now"))
        val g = link("Bea").askNow(Asks.Groups()).groups.first { it.name == "Walkers" }
        assertEquals("admin", g.role)
    }

    /** What waits for Ada: an offer to join, an introduction, and what someone refused still sees. */
    @Test
    fun waitingItemsAnswered() = world("Bea", "Cy") {
        meet("Bea")
        val bea = link("Bea")
        val cy = link("Cy")
        cy.askNow(Asks.Accept(code = bea.askNow(Asks.Invite(name = "Cy")).code))
        until { bea.askNow(Asks.Contacts()).contacts.size == 2 }
        val g = bea.askNow(Asks.GroupCreate("Book club", emptyList())).group
        bea.askNow(Asks.GroupAdd(Ref.Id(g), listOf(Ref.Typed("Ada"))))
        assertTrue(shown(), see("Bea added you to Book club."))
        tap(JOIN)
        until { now().none { it.contains("Bea added you to Book club.") } }
        assertTrue(shown(), see("Book club"))

        bea.askNow(Asks.Introduce(Ref.Typed("Cy"), Ref.Typed("Ada")))
        assertTrue(shown(), see("Bea introduces you to Cy."))
        tap(ACCEPT)
        until { ada.askNow(Asks.Contacts()).contacts.any { it.name == "Cy" } }
        until { cy.askNow(Asks.Contacts()).contacts.any { it.name == "Ada" } }

        // Ada lends this phone's reach to the group, then refuses Bea, who is in it.
        tap("Book club")
        tap("Details for Book club")
        tap("Share this phone's reach here")
        until { ada.askNow(Asks.Groups()).groups.first().reach.shared }
        back()
        back()
        tap("Bea")
        tap("Details for Bea")
        tap("Refuse Bea…")
        tap("Refuse")
        val sees = "Bea can still see Ada's phone in Book club."
        assertTrue(shown(), see(sees))
        tap(STOP_SHARING)
        until { now().none { it.contains(sees) } }
        until { !ada.askNow(Asks.Groups()).groups.first().reach.shared }
    }

    /** A person's details: renamed, given their own name back, trusted, and how they are reached. */
    @Test
    fun personDetails() = world("Bea") {
        meet("Bea")
        assertTrue(shown(), see("Bea"))
        tap("Bea")
        tap("Details for Bea")
        assertTrue(shown(), see("Rename"))
        type("Name", "Beatrice")
        tap("Rename")
        assertTrue(shown(), see("Details for Beatrice"))
        assertTrue(shown(), see("Their name: Bea"))
        tap("Use their name")
        assertTrue(shown(), see("Details for Bea"))

        tap("Trusted")
        until { ada.askNow(Asks.Contacts()).contacts.first().trusted }

        tap("Connection")
        assertTrue(shown(), see(REACHABLE_NOW))
        back()
        assertTrue(shown(), see("Details for Bea"))
    }

    // ---- the world the tests run in ----

    private class World(
        val controller: ActivityController<MainActivity>,
        val activity: MainActivity,
        val phone: Phone,
        val ada: ServiceLink,
        val others: Map<String, StandIn>,
    ) {
        private val links = others.mapValues { ServiceLink(it.value.socket) }

        fun link(name: String) = links.getValue(name)

        fun shown() = "shown: ${phone.shown()}"

        /** What is on screen. */
        fun now(): List<String> = phone.shown()

        /** Waits up to [ms] for [text] on screen. */
        fun see(text: String, ms: Long = 30_000): Boolean = phone.waitFor(text, ms)

        fun tap(text: String) = phone.tap(text)

        fun type(field: String, typed: String) = phone.type(field, typed)

        fun back() = phone.back()

        /** Ada uses an invitation [name] made, and both know each other. */
        fun meet(name: String) {
            ada.askNow(Asks.Accept(code = link(name).askNow(Asks.Invite(name = "Ada")).code))
            until { link(name).askNow(Asks.Contacts()).contacts.any { it.name == "Ada" } }
        }

        /** Waits up to 20 s for [done]. */
        fun until(done: () -> Boolean) {
            val end = System.currentTimeMillis() + 20_000
            while (!done()) {
                if (System.currentTimeMillis() > end) throw AssertionError("never came; ${shown()}")
                phone.idle(200)
            }
        }
    }

    /** Ada set up in the app, Bea and the others in [names] set up in stand-ins of their own, then [test]. */
    private fun world(vararg names: String, test: World.() -> Unit) = AppOnStandIn().use { a ->
        val others = names.associateWith { n -> if (n == "Bea") a.bea else a.another(n.lowercase()) }
        try {
            others.forEach { (n, s) -> if (s != a.bea) setUp(ServiceLink(s.socket), n) }
            setUp(a.ada, "Ada")
            assertTrue("shown: ${a.shown()}", a.see(a.activity.getString(R.string.chats)))
            World(a.controller, a.activity, a.phone, a.ada, others).test()
        } finally {
            others.values.forEach { if (it != a.bea) it.close() }
        }
    }
}
