package network.cardinal.client

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import java.io.Closeable
import java.io.File
import java.nio.file.Files
import network.cardinal.client.wire.Asks
import network.cardinal.standin.Phone
import network.cardinal.standin.ShadowLocalSocketImpl
import network.cardinal.standin.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * The app as a person starts it, on the stand-in its service runs, with a second person (Bea) on a
 * stand-in of her own sharing the same folder. [before] runs before the activity starts.
 */
internal class AppOnStandIn(intent: Intent? = null, before: (Application) -> Unit = {}) : Closeable {
    val app: Application = RuntimeEnvironment.getApplication()
    private val shared = Files.createTempDirectory("sh").toFile()
    val bea: StandIn
    val beaLink: ServiceLink
    val controller: ActivityController<MainActivity>
    val activity: MainActivity
    private var service: CardinalService? = null
    val phone: Phone

    init {
        app.applicationInfo.nativeLibraryDir = File("stubs/bin").absolutePath
        File(app.filesDir, "standin-shared.path").writeText(shared.path)
        bea = StandIn(File(shared, "bea"), File(shared, "bea/s").path, shared = shared)
        check(bea.start())
        beaLink = ServiceLink(bea.socket)
        setUp(beaLink, "Bea")
        before(app)
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        activity = controller.get()
        // The model asked for the service; Robolectric only notes that, so it is started here.
        val started = shadowOf(app).nextStartedService
        service = Robolectric.buildService(CardinalService::class.java, started).create().startCommand(0, 1).get()
        phone = Phone(activity)
    }

    /** The link to the app's own service, once it answers. */
    val ada: ServiceLink by lazy {
        ServiceLink(CardinalService.socketPath(app)).also { l -> answered(app) { l.askNow(Asks.Hello()) } }
    }

    /** Ada, set up, knows Bea through Bea's invitation. */
    fun meetBea() {
        ada.askNow(Asks.Accept(code = beaLink.askNow(Asks.Invite(name = "Ada")).code))
    }

    private fun roots(v: View): List<ViewRootForTest> =
        (if (v is ViewRootForTest) listOf(v) else emptyList()) +
            ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { roots(g.getChildAt(it)) } } ?: emptyList())

    /** Lays the screen out as drawing would (Robolectric draws nothing), so what is read is what it now shows. */
    @OptIn(ExperimentalComposeUiApi::class)
    fun settle() {
        phone.idle(40)
        roots(activity.window.decorView).forEach { it.measureAndLayoutForTest() }
    }

    /** What is on screen, laid out. */
    fun shown(): List<String> { settle(); return phone.shown() }

    /** Waits up to [ms] for [text] to be on the laid-out screen. */
    fun see(text: String, ms: Long = 30_000): Boolean {
        val until = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < until) {
            if (shown().any { it.contains(text) }) return true
            phone.idle(100)
        }
        return false
    }

    fun press(text: String) { settle(); phone.tap(text); settle() }

    fun enter(field: String, typed: String) { settle(); phone.type(field, typed); settle() }

    /** Ends the app's service, and with it the program. */
    fun stopService() {
        service?.onDestroy()
        service = null
    }

    override fun close() {
        stopService()
        bea.close()
        shared.deleteRecursively()
    }
}

/** The app's shell: the first run, every route shown, live updates and what stands above them. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [ShadowLocalSocketImpl::class])
class ShellTest {

    /** When the service's program ends, the banner says Cardinal is starting. */
    @Test
    fun aGoneServiceShowsTheBanner() = AppOnStandIn().use { a ->
        setUp(a.ada, "Ada")
        assertTrue(a.see("No chats yet"))
        assertTrue(a.shown().none { it.contains("Starting Cardinal") })
        a.stopService()
        assertTrue("shown: ${a.shown()}", a.see("Starting Cardinal"))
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

}
