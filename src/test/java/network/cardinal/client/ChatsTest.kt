package network.cardinal.client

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
import org.junit.Ignore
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
    private fun AppOnStandIn.openBea(): AllWindowsPhone {
        val phone = AllWindowsPhone(activity)
        assertTrue("shown: ${phone.now()}", phone.see("Bea"))
        phone.press("Bea")
        assertTrue("shown: ${phone.now()}", phone.see("Message Bea"))
        return phone
    }

    /** What Ada's stand-in holds of her chat with Bea, oldest first. */
    private fun AppOnStandIn.said(): List<Records.Message> = ada.askNow(Asks.Messages(Ref.Typed("Bea"))).messages

    /** What Bea's stand-in holds of her chat with Ada, oldest first. */
    private fun AppOnStandIn.beaHas(): List<Records.Message> = beaLink.askNow(Asks.Messages(Ref.Typed("Ada"))).messages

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
private fun AllWindowsPhone.settle() {
    idle(40)
    composeRoots().forEach { it.measureAndLayoutForTest() }
}

/** What is on screen, laid out. */
private fun AllWindowsPhone.now(): List<String> { settle(); return shown() }

/** Waits up to [ms] for [text] to be on the laid-out screen. */
private fun AllWindowsPhone.see(text: String, ms: Long = 30_000): Boolean {
    val until = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < until) {
        if (now().any { it.contains(text) }) return true
        idle(100)
    }
    return false
}

private fun AllWindowsPhone.press(text: String) { settle(); tap(text); settle() }

private fun AllWindowsPhone.enter(field: String, typed: String) { settle(); type(field, typed); settle() }

/** Moves the slider on screen (in any window) to [to], as a drag would. */
private fun AppOnStandIn.slide(phone: AllWindowsPhone, to: Float) {
    phone.settle()
    val set = composeRoots().flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
        .firstNotNullOfOrNull { it.config.getOrNull(SemanticsActions.SetProgress)?.action }
    assertNotNull("no slider on screen", set)
    activity.runOnUiThread { set!!.invoke(to) }
    phone.settle()
}
