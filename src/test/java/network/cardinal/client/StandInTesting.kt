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
