package network.cardinal.client

import java.io.File
import java.nio.file.Files
import network.cardinal.client.wire.Asks
import network.cardinal.standin.Phone
import network.cardinal.standin.ShadowLocalSocketImpl
import network.cardinal.standin.StandIn
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The app starts its service, the service runs the stand-in, and the first screen shows what the
 * stand-in says: here the person met through an invitation from a second stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [ShadowLocalSocketImpl::class])
class MainActivityTest {
    @Test
    fun showsWhatTheServiceSays() {
        val app = RuntimeEnvironment.getApplication()
        app.applicationInfo.nativeLibraryDir = File("stubs/bin").absolutePath
        val shared = Files.createTempDirectory("sh").toFile()
        File(app.filesDir, "standin-shared.path").writeText(shared.path)
        val bea = StandIn(File(shared, "bea"), File(shared, "bea/s").path, shared = shared)
        check(bea.start())
        val beaLink = ServiceLink(bea.socket)
        setUp(beaLink, "Bea")

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The model asked for the service; Robolectric only notes that, so it is started here.
        val started = shadowOf(app).nextStartedService
        val service = Robolectric.buildService(CardinalService::class.java, started).create().startCommand(0, 1).get()
        try {
            val ada = ServiceLink(CardinalService.socketPath(app))
            answered(app) { ada.askNow(Asks.Hello()) }
            setUp(ada, "Ada")
            ada.askNow(Asks.Accept(code = beaLink.askNow(Asks.Invite(name = "Ada")).code))
            val phone = Phone(activity)
            assertTrue("shown: ${phone.shown()}", phone.waitFor("Bea"))
        } finally {
            service.onDestroy()
            bea.close()
            shared.deleteRecursively()
        }
    }
}
