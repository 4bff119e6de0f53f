/*
 * Host-side runner for using the app on a host: MainActivity under Robolectric, its service running
 * the stand-in, worked by a script of taps and typing by visible text, or by steps typed one at a time
 * (stubs/bin/phone). See stubs/README.md.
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
 * Runs the script named by the system property `script` (one step a line, `#` starts a comment), or
 * the steps read from standard input when there is none or it is `-`, and prints what the screen shows
 * after each step; a step read from standard input that fails is said with `!!`, and the next is read:
 *
 *     tap <text>              taps what reads <text>
 *     type <field> = <text>   types into the field that reads or is labelled <field>
 *     back                    the system's back
 *     wait <text>             waits up to 30 s for <text> to show
 *     show                    prints the screen again
 *     other setup <name>      sets up the other person, a second stand-in sharing the folder
 *     other invite <name>     the other person invites someone; ${code} is then the code
 *     other accept <code>     the other person uses the invitation <code> (this phone shows it)
 *     other pair <code>       the other person's device types <code> (this phone shows it), joining it to them
 *     other say <text>        the other person says <text> to the first person they know
 *
 * `${code}` in a step is replaced by the last invitation code.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [ShadowLocalSocketImpl::class])
class PhoneScript {
    @Test
    fun run() {
        val path = System.getProperty("script")
        val typed = path == null || path == "-"
        val script = if (typed) generateSequence(::readLine) else File(path).readLines().asSequence()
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
                try { when (verb) {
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
                            "accept" -> otherLink.askNow(Asks.Accept(code = arg))
                            "pair" -> otherLink.askNow(Asks.PairType(code = arg))
                            "say" -> {
                                val to = otherLink.askNow(Asks.Conversations()).conversations.first().id
                                otherLink.askNow(Asks.Say(Ref.Id(to), arg))
                            }
                            else -> error("no such step: $line")
                        }
                        phone.idle(1_000)
                    }
                    else -> error("no such step: $line")
                } } catch (e: Exception) {
                    if (!typed) throw e
                    println("!! ${e.message}")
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
