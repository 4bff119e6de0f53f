package network.cardinal.client

import android.app.Application
import android.content.Intent
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.nio.file.Files
import network.cardinal.client.wire.Asks
import network.cardinal.standin.Phone
import network.cardinal.standin.StandIn
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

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

/**
 * Waits up to [ms] for [what] to give something, through another person's stand-in, letting the
 * app's main thread run meanwhile.
 */
internal fun <T> soon(ms: Long = 20_000, what: () -> T?): T {
    val until = System.currentTimeMillis() + ms
    while (true) {
        what()?.let { return it }
        if (System.currentTimeMillis() > until) throw AssertionError("not in time")
        Phone.letRun(100)
    }
}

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
        forgetEarlierTests()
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

    /** What is on screen. */
    fun shown(): List<String> = phone.shown()

    /** Waits up to [ms] for [text] to be on screen. */
    fun see(text: String, ms: Long = 30_000): Boolean = phone.waitFor(text, ms)

    fun press(text: String) = phone.tap(text)

    fun enter(field: String, typed: String) = phone.type(field, typed)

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

/** Another person's stand-in, sharing the app's folder. */
internal fun AppOnStandIn.another(name: String): StandIn {
    val shared = File(File(app.filesDir, "standin-shared.path").readText())
    return StandIn(File(shared, name), File(shared, "$name/s").path, shared = shared).also { check(it.start()) }
}

/** Ada, set up (if she is not yet), on the Settings screen. */
internal fun AppOnStandIn.onSettings(): Phone {
    if (ada.askNow(Asks.Status()).identity == null) setUp(ada, "Ada")
    val phone = Phone(activity)
    assertTrue("shown: ${phone.shown()}", phone.waitFor(app.getString(R.string.more_options)))
    phone.tap(app.getString(R.string.more_options))
    phone.tap(app.getString(R.string.settings))
    assertTrue("shown: ${phone.shown()}", phone.waitFor("Applications"))
    return phone
}

/** Ada, on the settings' [part]. */
internal fun AppOnStandIn.onPart(part: String, shows: String): Phone {
    val phone = onSettings()
    phone.tap(part)
    assertTrue("shown: ${phone.shown()}", phone.waitFor(shows))
    return phone
}

/** Ada opens her chat with Bea from the people list. */
internal fun AppOnStandIn.openBea(): Phone {
    val phone = Phone(activity)
    assertTrue("shown: ${phone.shown()}", phone.waitFor("Bea"))
    phone.tap("Bea")
    assertTrue("shown: ${phone.shown()}", phone.waitFor("Message Bea"))
    return phone
}
