package network.cardinal.client

import java.io.File
import java.nio.file.Files
import network.cardinal.client.wire.Asks
import network.cardinal.standin.ShadowLocalSocketImpl
import network.cardinal.standin.StandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app's own link, over Robolectric's stood-in local sockets, to a stand-in for its service. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [ShadowLocalSocketImpl::class])
class StandInLinkTest {
    private lateinit var dir: File
    private lateinit var standIn: StandIn

    @Before
    fun start() {
        // A short path: a Unix socket's path is at most 107 bytes.
        dir = Files.createTempDirectory("si").toFile()
        standIn = StandIn(dir, File(dir, "s").path)
        check(standIn.start())
    }

    @After
    fun stop() {
        standIn.close()
        dir.deleteRecursively()
    }

    @Test
    fun helloAndStatus() {
        val link = ServiceLink(File(dir, "s").path)
        assertEquals(3L, link.askNow(Asks.Hello()).api)
        // Not set up yet, so there is no identity; once set up there is, under the name given.
        assertNull(link.askNow(Asks.Status()).identity)
        setUp(link, "Ada")
        val status = link.askNow(Asks.Status())
        assertNotNull(status.identity)
        assertEquals("Ada", status.name)
    }
}
