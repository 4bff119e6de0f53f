package network.cardinal.client

import android.app.Application
import java.io.IOException
import network.cardinal.client.wire.Asks

/** What [ask] returns once the service program is up, waiting up to half a minute for it. */
fun <T> answered(app: Application, ask: () -> T): T {
    val until = System.currentTimeMillis() + 30_000
    while (true) {
        try {
            return ask()
        } catch (e: IOException) {
            if (System.currentTimeMillis() > until) {
                throw AssertionError("no answer at ${CardinalService.socketPath(app)}: ${CardinalService.lastSaid(app)}", e)
            }
            Thread.sleep(200)
        }
    }
}

/** Sets up the stand-in at the other end of [link] as [name], with the words it asks for. */
fun setUp(link: ServiceLink, name: String) {
    val begun = link.askNow(Asks.SetupBegin())
    link.askNow(Asks.SetupFinish(name, begun.ask.map { begun.words[it.toInt()] }, "$name's phone"))
}

/**
 * Forgets what androidx keeps from an earlier test in this JVM. Robolectric makes a new Application
 * for every test and drops the main thread's waiting messages and frame callbacks after each, while
 * the view-model factory keeps the first Application (and would hand the model the old one) and
 * Compose's main dispatcher goes on believing its dropped frame is still to come (so the screen would
 * never be composed again).
 */
fun forgetEarlierTests() {
    androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .apply { isAccessible = true }.set(null, null)
    val main = androidx.compose.ui.platform.AndroidUiDispatcher.Main[kotlin.coroutines.ContinuationInterceptor]!!
    for (flag in listOf("scheduledFrameDispatch", "scheduledTrampolineDispatch")) {
        main.javaClass.getDeclaredField(flag).apply { isAccessible = true }.setBoolean(main, false)
    }
}
