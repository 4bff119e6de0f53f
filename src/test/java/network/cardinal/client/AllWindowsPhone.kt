package network.cardinal.client

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * Like the stubs' Phone, but reading every window the app shows, so that menus and dialogs (each a
 * window of its own) can be read and tapped too; what is on top is found first.
 */
internal class AllWindowsPhone(private val activity: Activity) {
    fun idle(ms: Long = 200) {
        val looper = shadowOf(Looper.getMainLooper())
        var left = ms
        while (left > 0) {
            looper.idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
            left -= 40
        }
    }

    fun waitFor(shows: String, ms: Long = 30_000): Boolean {
        val until = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < until) {
            idle(100)
            if (shown().any { it.contains(shows) }) return true
        }
        return false
    }

    @Suppress("UNCHECKED_CAST")
    private fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<View>
        // Only this activity's windows (its menus and dialogs share its token): earlier tests' windows stay listed.
        val mine = activity.window.decorView.applicationWindowToken
        return synchronized(views) { views.toList() }.filter { it.isAttachedToWindow && it.applicationWindowToken == mine }.reversed()
    }

    private fun roots(v: View): List<ViewRootForTest> =
        (if (v is ViewRootForTest) listOf(v) else emptyList()) +
            ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { roots(g.getChildAt(it)) } } ?: emptyList())

    private fun nodes(): List<SemanticsNode> =
        windows().flatMap { roots(it) }.onEach { settle(it) }.flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }

    /** Lays [root] out as a frame would: nothing draws here, and lists only place their rows as they are laid out. */
    @OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
    private fun settle(root: ViewRootForTest) = root.measureAndLayoutForTest()

    private fun words(n: SemanticsNode): String? {
        val c = n.config
        val parts = c.getOrNull(SemanticsProperties.Text).orEmpty().map(AnnotatedString::text) +
            listOfNotNull(c.getOrNull(SemanticsProperties.EditableText)?.text) +
            c.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
        return parts.joinToString(" ").ifEmpty { null }
    }

    fun shown(): List<String> = nodes().mapNotNull { words(it) }

    private fun node(text: String, nth: Int = 0, action: (SemanticsNode) -> Boolean): SemanticsNode {
        val all = nodes().filter(action)
        return all.filter { words(it) == text }.getOrNull(nth) ?: all.filter { words(it)?.contains(text) == true }.getOrNull(nth)
            ?: throw IllegalStateException("nothing on screen reads \"$text\"; shown: ${shown()}")
    }

    /** Taps what reads [text]; the [nth] of several, counting from 0. */
    fun tap(text: String, nth: Int = 0) {
        val action = node(text, nth) { it.config.getOrNull(SemanticsActions.OnClick) != null }.config[SemanticsActions.OnClick].action
        activity.runOnUiThread { action?.invoke() }
        idle()
    }

    fun type(field: String, typed: String) {
        val action = node(field) { it.config.getOrNull(SemanticsActions.SetText) != null }.config[SemanticsActions.SetText].action
        activity.runOnUiThread { action?.invoke(AnnotatedString(typed)) }
        idle()
    }

    fun back() {
        activity.runOnUiThread { (activity as ComponentActivity).onBackPressedDispatcher.onBackPressed() }
        idle()
    }
}
