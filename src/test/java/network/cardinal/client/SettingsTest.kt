package network.cardinal.client

import network.cardinal.standin.Phone
import android.provider.Settings
import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Ref
import network.cardinal.standin.SettingsKept
import network.cardinal.standin.ShadowLocalSocketImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The settings as Ada reaches them from the people list: each part, and what she does in it. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [ShadowLocalSocketImpl::class])
class SettingsTest {
    /** Waits up to ten seconds for [what] to hold. */
    private fun Phone.until(what: () -> Boolean): Boolean {
        // The deadline is ten seconds from now, and `idle(100)` runs between checks.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            if (what()) return true
            idle(100)
        }
        // One last check after the deadline, so a condition that came true during the final idle
        // still passes.
        return what()
    }

    @Test
    fun listsThePartsInOrderAndSetsYourName() = AppOnStandIn().use { a ->
        val phone = a.onSettings()
        val shown = phone.shown()
        // Titles come in the declaration order of `SettingsPart.entries`, and everything else on
        // screen is filtered out. The equality therefore fails if a part is missing, out of order
        // or shown twice.
        val titles = SettingsPart.entries.map(::partTitle)
        assertEquals("shown: $shown", titles, shown.filter { it in titles })
        // "Ada" is the name `onSettings` sets up when Ada has no identity yet.
        assertTrue("shown: $shown", phone.waitFor("Your name Ada"))
        // The name is typed with surrounding spaces. The polled check below expects "Ada
        // Lovelace", so the spaces must be dropped before the name reaches the service.
        phone.type("Your name", "  Ada Lovelace ")
        phone.tap("Save")
        assertTrue(phone.until { a.ada.askNow(Asks.Me()).name == "Ada Lovelace" })
        // Each part goes back to the list.
        phone.tap("About")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Service API 3"))
        phone.back()
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Your name Ada Lovelace"))
        // Back from a part lands on the Settings screen, not on the people list.
        assertEquals(Screen.Settings, a.activity.app.screen)
    }

    @Test
    fun conversationsSetReadMarkersAndTextSize() = AppOnStandIn().use { a ->
        val phone = a.onPart("Conversations", "Read markers")
        // Read markers start on, so the tap below turns them off.
        assertTrue(a.ada.askNow(Asks.ReadMarkers()).on)
        phone.tap("Read markers")
        assertTrue(phone.until { !a.ada.askNow(Asks.ReadMarkers()).on })
        // The service and the model are polled separately, because the model's copy can lag behind
        // the service's.
        assertTrue(phone.until { a.activity.app.readMarkers == false })

        assertTrue("shown: ${phone.shown()}", phone.waitFor("Text size 100%"))
        // A drag ends on the nearest stop.
        a.phone.slide(a.app.getString(R.string.text_size_menu), 1.27f)
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Text size 130%"))
        // Exact float equality works because the stop's value is stored, not the dragged 1.27.
        assertEquals(1.3f, a.activity.app.chatScale)
    }

    @Test
    fun notificationsQuietMessagesAndAskToRingWhileAsleep() = AppOnStandIn().use { a ->
        val phone = a.onPart("Notifications", QUIET_MESSAGES)
        // Quiet starts off. The assertion after the tap is not polled, so the tap must change
        // `Notices.quiet` before `tap` returns.
        assertFalse(Notices.quiet(a.app))
        phone.tap(QUIET_MESSAGES)
        assertTrue(Notices.quiet(a.app))
        assertTrue(a.activity.app.quietMessages)

        // `sleepLine(false)` is the line shown while ringing during sleep is not yet allowed.
        assertTrue("shown: ${phone.shown()}", phone.waitFor(sleepLine(false)))
        phone.tap(SLEEP_RING_ALLOW)
        // Robolectric records started activities instead of launching them. The `?.` means a
        // missing start fails the assertion rather than throwing.
        val asked = shadowOf(a.activity).nextStartedActivity
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, asked?.action)
        assertTrue("shown: ${phone.shown()}", phone.waitFor(FULL_SCREEN_ALLOW))
    }

    @Test
    fun storageKeepsEmptiesAndCountsHistory() = AppOnStandIn().use { a ->
        setUp(a.ada, "Ada")
        a.meetBea()
        val bea = Ref.Typed("Bea")
        a.ada.askNow(Asks.Say(bea, "first words"))
        // Seen once, then taken back: its old version is history.
        a.ada.askNow(Asks.Status())
        val said = a.ada.askNow(Asks.Messages(bea)).messages.first()
        a.ada.askNow(Asks.DeleteMessage(bea, Ref.Id(said.id)))
        val phone = a.onPart("Storage", "Space used")
        // "first words" is 11 bytes. Once it is deleted, nothing is current and its old version
        // counts 11 B as history.
        assertTrue("shown: ${phone.shown()}", phone.waitFor("0 B now · 11 B history"))
        phone.tap("Empty all history")
        // The one old version is emptied, freeing the same 11 B.
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Emptied 1 thing, 11 B."))
        assertTrue("shown: ${phone.shown()}", phone.waitFor("0 B now · 0 B history"))

        phone.tap("Keep no old versions")
        assertTrue(phone.until { a.ada.askNow(Asks.KeepOld()).keep == "none" })
        assertTrue(phone.until { a.activity.app.keepOld == "none" })
        // With none kept, what is taken back leaves no history.
        a.ada.askNow(Asks.Say(bea, "more words"))
        a.ada.askNow(Asks.Status())
        a.ada.askNow(Asks.DeleteMessage(bea, Ref.Id(a.ada.askNow(Asks.Messages(bea)).messages.first().id)))
        // With `keep` set to "none", there is nothing to empty after the second deletion, so the
        // count is 0.
        assertEquals(0L, a.ada.askNow(Asks.HistoryEmpty()).bytes)
    }

    @Test
    fun networkAnswersRoutersAndBluetooth() = AppOnStandIn().use { a ->
        val phone = a.onPart("Network", "Is this network yours?")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Stand-in network: you have not said whether it is yours."))
        phone.tap("It is mine")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Stand-in network is yours."))
        // Once it is answered, the question about the network is no longer shown.
        assertFalse(phone.shown().contains("Is this network yours?"))

        phone.tap("Put this network aside")
        // Putting the network aside keeps its "is yours" answer in the line shown.
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Put aside: Stand-in network is yours."))

        phone.tap("Use routers on this device")
        assertTrue(phone.until { a.ada.askNow(Asks.Router()).thisDevice })
        // Turning routers on for this device also sets `on`, while `everywhere` stays false.
        assertTrue(phone.until { a.activity.app.routers == Routers(on = true, thisDevice = true, everywhere = false) })

        // Without leave to use Bluetooth, the mode is kept and the reason shown.
        phone.tap("Always")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Bluetooth can't be used now. Cardinal may not use Bluetooth: allow it in the app's permissions."))
        // The service keeps "always" even though Bluetooth can't be used now.
        assertEquals("always", a.ada.askNow(Asks.Bluetooth()).mode)
    }

    @Test
    fun applicationsAnswerAQuestionThenRevokeWhatWasAllowed() = AppOnStandIn(before = { app ->
        SettingsKept.ask(app.filesDir, "Notebook", "org.example.notebook 00ff", "a space", "Keep its notes in one of your spaces",
            listOf("Notes" to ByteArray(32) { 7 }))
        SettingsKept.ask(app.filesDir, "Pinger", "org.example.pinger 0a0b", "your contacts", "Say hello to the people you know")
    }).use { a ->
        val phone = a.onPart("Applications", "Notebook asks: a space")
        // "Notes" is the space `SettingsKept.ask` offered with Notebook's question.
        phone.tap("Allow in Notes")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Revoke"))
        assertFalse(phone.shown().any { it.startsWith("Notebook asks") })
        // The approval is in the space it was given.
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Notes"))
        assertTrue(phone.shown().contains("May change things on this device"))

        // Not allowing approves nothing.
        phone.tap("Don't allow")
        // After Notebook's question, "Don't allow" answers Pinger's, which empties the list.
        assertTrue(phone.until { a.activity.app.appQuestions.isEmpty() })
        // Refusing added nothing: the only approval is still the one given to Notebook.
        assertEquals(1, a.ada.askNow(Asks.Approvals()).approvals.size)

        phone.tap("Revoke")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Revoked"))
        // `single()` also checks that revoking kept the approval, now marked revoked, instead of
        // removing it.
        assertTrue(a.ada.askNow(Asks.Approvals()).approvals.single().revoked)
    }
}
