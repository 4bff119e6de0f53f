package network.cardinal.client

import network.cardinal.standin.ShadowLocalSocketImpl
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The app starts its service, the service runs the stand-in, and the first screen shows what the
 * stand-in says: here the person met through an invitation from a second stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [ShadowLocalSocketImpl::class])
class MainActivityTest {
    @Test
    fun showsWhatTheServiceSays() = AppOnStandIn().use { a ->
        setUp(a.ada, "Ada")
        a.meetBea()
        assertTrue("shown: ${a.shown()}", a.see("Bea"))
    }
}
