/*
 * Checks that CardinalService, created under Robolectric, starts its program and answers on its
 * socket: a Hello asked through ServiceLink reports api 3, and the store program reports kind
 * "empty" while the service runs.
 */
package network.cardinal.client

import android.app.Application
import java.io.File
import network.cardinal.client.wire.Asks
import network.cardinal.standin.ShadowLocalSocketImpl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** CardinalService runs `libcardinald.so` from the native library directory: here, the stand-in in stubs/bin. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [ShadowLocalSocketImpl::class])
class CardinalServiceTest {
    @Test
    fun runsTheServiceProgram() {
        val app = RuntimeEnvironment.getApplication() as Application
        // Set before the service is created, so the program it runs is taken from stubs/bin.
        app.applicationInfo.nativeLibraryDir = File("stubs/bin").absolutePath
        val service = Robolectric.buildService(CardinalService::class.java).create().get()
        try {
            val hello = answered(app) { ServiceLink(CardinalService.socketPath(app)).askNow(Asks.Hello()) }
            assertEquals(3L, hello.api)
            // The store program answers while the service runs too.
            assertEquals("empty", CardinalService.store(app).kind)
        } finally {
            // In finally, so the service is torn down even when an assertion fails.
            service.onDestroy()
        }
    }
}
