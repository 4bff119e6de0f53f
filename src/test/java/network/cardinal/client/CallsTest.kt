package network.cardinal.client

import android.os.PowerManager
import java.io.File
import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Records
import network.cardinal.client.wire.Ref
import network.cardinal.standin.ShadowLocalSocketImpl
import network.cardinal.standin.StandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowPowerManager

/**
 * Calls from MainActivity, with the other people on the call as stand-ins in this JVM. Their end
 * of the media is the app's own [CallSound], run on their stand-in, and every side is in the
 * code's tone test mode (`filesDir/tone`): a 440 Hz tone in place of the mic, and what was heard
 * written to `heard.json` when the call's media end. Robolectric has no Opus codec; MediaCodec
 * here passes the samples through unchanged, so what is heard is the tone as it was sent.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [ShadowLocalSocketImpl::class])
class CallsTest {
    private lateinit var a: AppOnStandIn
    private val app get() = a.app
    private val ada get() = a.ada
    private val phone get() = a.phone
    private val shared get() = File(File(app.filesDir, "standin-shared.path").readText())
    private val others = ArrayList<StandIn>()

    @Before
    fun start() {
        val through = ShadowMediaCodec.CodecConfig(4096, 4096) { input, output -> output.put(input) }
        ShadowMediaCodec.addEncoder("audio/opus", through)
        ShadowMediaCodec.addDecoder("audio/opus", through)
        a = AppOnStandIn(before = { File(it.filesDir, "tone").writeText("") })
        setUp(ada, "Ada")
    }

    @After
    fun stop() {
        others.forEach { it.close() }
        a.close()
    }

    /** Another person, whom Ada meets through their invitation; [trusted] when Ada trusts them. */
    private fun person(name: String, trusted: Boolean = true): Pair<StandIn, ServiceLink> {
        val s = if (name == "Bea") a.bea else a.another(name).also { others += it }
        val link = ServiceLink(s.socket)
        if (s != a.bea) setUp(link, name)
        ada.askNow(Asks.Accept(code = link.askNow(Asks.Invite(name = "Ada")).code))
        if (trusted) ada.askNow(Asks.Contact(Ref.Typed(name), "trust"))
        return s to link
    }

    /** The call as [link]'s stand-in has it, once [until] holds (up to 20 s). */
    private fun callOf(link: ServiceLink, until: (Records.Replies.Call) -> Boolean): Records.Replies.Call {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            val c = link.askNow(Asks.Call())
            if (until(c) || System.currentTimeMillis() > end) return c
            phone.idle(200)
        }
    }

    /** The other side's media for [ms], then what it heard. */
    private fun listen(s: StandIn, name: String, ms: Long, group: Boolean = false): JSONObject {
        val files = File(shared, "$name-files").also { it.mkdirs() }
        File(files, "tone").writeText("")
        val heard = File(files, "heard.json").also { it.delete() }
        val sound = CallSound(s.socket, files, group)
        sound.start()
        phone.idle(ms)
        sound.stop()
        return heardIn(heard)
    }

    /** Waits up to 20 s for [text] to leave the screen. */
    private fun gone(text: String): Boolean {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            phone.idle(100)
            if (phone.shown().none { it == text }) return true
        }
        return false
    }

    private fun heardIn(heard: File): JSONObject {
        val end = System.currentTimeMillis() + 10_000
        while (!heard.exists() && System.currentTimeMillis() < end) phone.idle(100)
        assertTrue("no $heard", heard.exists())
        return JSONObject(heard.readText())
    }

    @Test
    fun placedAnsweredHeardMutedAndHungUp() {
        val (bea, beaLink) = person("Bea")
        shadowOf(app.getSystemService(PowerManager::class.java)).setIsWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, true)
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Bea"))
        phone.tap("Bea")
        phone.tap("Call Bea")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Calling…"))
        assertEquals(Records.Call.STATE_RINGING, callOf(beaLink) { it.call != null }.call?.state)

        beaLink.askNow(Asks.CallAnswer(formatNames = taking(false)))
        // Live: the clock runs and the buttons show.
        assertTrue("shown: ${phone.shown()}", phone.waitFor("0:0"))
        assertTrue(phone.waitFor("End call"))
        // Held to the ear, the screen is blanked while something is near.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
        phone.idle(1000)

        val heard = listen(bea, "bea", 2500)
        assertTrue("Bea heard $heard", heard.getInt("frames") > 20 && heard.getDouble("hz440") > 1000)

        phone.tap("Mute")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Unmute"))
        val muted = listen(bea, "bea", 2500)
        assertTrue("Bea heard $muted", muted.getInt("frames") > 20 && muted.getDouble("hz440") < 100)

        phone.tap("End call")
        assertTrue("shown: ${phone.shown()}", gone("End call"))
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
        // After the first call, Ada is asked to let Cardinal ring while the phone sleeps.
        assertTrue("shown: ${phone.shown()}", phone.waitFor(SLEEP_RING))
        phone.tap("Not now")
        val ended = callOf(beaLink) { it.call == null }
        assertNull(ended.call)
        assertEquals("over", ended.ended?.how)
        // Ada heard Bea's tone all along; muting only stops what Ada sends.
        val adaHeard = heardIn(File(app.filesDir, "heard.json"))
        assertTrue("Ada heard $adaHeard", adaHeard.getInt("frames") > 20 && adaHeard.getDouble("hz440") > 1000)
    }

    @Test
    fun groupCallWithThree() {
        val (_, beaLink) = person("Bea")
        val (cy, cyLink) = person("Cy")
        beaLink.askNow(Asks.Accept(code = cyLink.askNow(Asks.Invite(name = "Bea")).code))
        soon { beaLink.askNow(Asks.Contacts()).contacts.map { it.name }.takeIf { it.containsAll(listOf("Ada", "Cy")) } }
        val made = beaLink.askNow(Asks.GroupCreate("Walk", listOf(Ref.Typed("Ada"), Ref.Typed("Cy")), true))
        assertTrue(phone.waitFor("Bea"))
        beaLink.askNow(Asks.CallStart(group = Ref.Id(made.group)))

        // The ring names the group's call and who else is in it.
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Group call with"))
        phone.tap("Answer")
        cyLink.askNow(Asks.CallAnswer())
        assertTrue("shown: ${phone.shown()}", phone.waitFor("3 on the call"))
        assertTrue(phone.waitFor("Leave call"))
        assertEquals(3, callOf(cyLink) { it.call?.people == 3L }.call?.people?.toInt())

        // Ada's phone and Cy hear each other through the stand-ins, each stream marked with its voice.
        val heard = listen(cy, "cy", 2500, group = true)
        assertTrue("Cy heard $heard", heard.getInt("frames") > 20 && heard.getDouble("hz440") > 1000)

        phone.tap("Leave call")
        assertTrue("shown: ${phone.shown()}", gone("Leave call"))
        assertEquals(Records.Call.STATE_LIVE, callOf(cyLink) { it.call?.people == 2L }.call?.state)
        val adaHeard = heardIn(File(app.filesDir, "heard.json"))
        assertTrue("Ada heard $adaHeard", adaHeard.getInt("frames") > 20 && adaHeard.getDouble("hz440") > 1000)
    }

    @Test
    fun notTrustedIsNotCalled() {
        val (_, beaLink) = person("Bea", trusted = false)
        assertTrue("shown: ${phone.shown()}; service said: ${CardinalService.lastSaid(app)}", phone.waitFor("Bea"))
        phone.tap("Bea")
        phone.tap("Call Bea")
        assertTrue("shown: ${phone.shown()}", phone.waitFor(callsOff("Bea")))
        assertNull(beaLink.askNow(Asks.Call()).call)
    }
}
