/*
 * Host-side runner for using the app on a host: MainActivity under Robolectric, its service running
 * the stand-in, worked by a script of taps and typing by visible text. See stubs/README.md.
 */
package network.cardinal.standin

import java.io.File
import java.nio.file.Files
import network.cardinal.client.CardinalService
import network.cardinal.client.MainActivity
import network.cardinal.client.ServiceLink
import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Ref
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Runs the script named by the system property `script` (one step a line, `#` starts a comment)
 * and prints what the screen shows after each step:
 *
 *     tap <text>              taps what reads <text>
 *     type <field> = <text>   types into the field that reads or is labelled <field>
 *     back                    the system's back
 *     wait <text>             waits up to 30 s for <text> to show
 *     show                    prints the screen again
 *     other setup <name>      sets up the other person, a second stand-in sharing the folder
 *     other invite <name>     the other person invites someone; ${code} is then the code
 *     other say <text>        the other person says <text> to the first person they know
 *
 * `${code}` in a step is replaced by the last invitation code.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [ShadowLocalSocketImpl::class])
class PhoneScript {
    @Test
    fun run() {
        val script = File(System.getProperty("script") ?: error("give the script with -Dscript=<file>")).readLines()
        val app = RuntimeEnvironment.getApplication()
        app.applicationInfo.nativeLibraryDir = File("stubs/bin").absolutePath
        val shared = Files.createTempDirectory("sh").toFile()
        File(app.filesDir, "standin-shared.path").writeText(shared.path)
        val other = StandIn(File(shared, "other"), File(shared, "other/s").path, shared = shared)
        check(other.start())
        val otherLink = ServiceLink(other.socket)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val started = shadowOf(app).nextStartedService
        val service = Robolectric.buildService(CardinalService::class.java, started).create().startCommand(0, 1).get()
        val phone = Phone(activity)
        var code = ""
        try {
            phone.idle(3_000)
            println("== start\n" + phone.shown().joinToString("\n") { "  $it" })
            for (raw in script) {
                val line = raw.substringBefore('#').trim().replace("\${code}", code)
                if (line.isEmpty()) continue
                val (verb, rest) = line.split(' ', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
                when (verb) {
                    "tap" -> phone.tap(rest)
                    "type" -> rest.split(" = ", limit = 2).let { phone.type(it[0], it.getOrElse(1) { "" }) }
                    "back" -> phone.back()
                    "wait" -> if (!phone.waitFor(rest)) println("!! \"$rest\" did not show")
                    "show" -> phone.idle()
                    "other" -> {
                        val (what, arg) = rest.split(' ', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
                        when (what) {
                            "setup" -> {
                                val begun = otherLink.askNow(Asks.SetupBegin())
                                otherLink.askNow(Asks.SetupFinish(arg, begun.ask.map { begun.words[it.toInt()] }, "$arg's phone"))
                            }
                            "invite" -> code = otherLink.askNow(Asks.Invite(name = arg)).code
                            "say" -> {
                                val to = otherLink.askNow(Asks.Conversations()).conversations.first().id
                                otherLink.askNow(Asks.Say(Ref.Id(to), arg))
                            }
                            else -> error("no such step: $line")
                        }
                        phone.idle(1_000)
                    }
                    else -> error("no such step: $line")
                }
                println("== $line\n" + phone.shown().joinToString("\n") { "  $it" })
            }
        } finally {
            service.onDestroy()
            other.close()
            shared.deleteRecursively()
        }
    }
}
