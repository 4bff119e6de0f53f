/*
 * Host-side helper for running the app on a host under Robolectric: works an activity's Compose
 * screen by its visible text, as a person would. See stubs/README.md.
 */
package network.cardinal.standin

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.ExperimentalComposeUiApi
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
 * The screen of [activity]: what it shows, and taps, typing and back by what it shows. Every step
 * lets the main thread run for a while, so that what the step set going can show.
 */
class Phone(private val activity: Activity) {
    /** Lets the main thread run for [ms], in short slices, while other threads do their part. */
    fun idle(ms: Long = 200) {
        val looper = shadowOf(Looper.getMainLooper())
        var left = ms
        while (left > 0) {
            looper.idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
            left -= 40
        }
    }

    /** Waits up to [ms] for [shows] to be on screen; true once it is. */
    fun waitFor(shows: String, ms: Long = 30_000): Boolean {
        val until = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < until) {
            idle(100)
            if (shown().any { it.contains(shows) }) return true
        }
        return false
    }

    private fun roots(v: View): List<ViewRootForTest> =
        (if (v is ViewRootForTest) listOf(v) else emptyList()) +
            ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { roots(g.getChildAt(it)) } } ?: emptyList())

    /** Each window's nodes, bottom window first: the activity's, then menus and dialogs over it. */
    private fun windows(): List<List<SemanticsNode>> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<*>
        // Only this activity's windows: its menus and dialogs share its token; earlier tests' windows stay listed.
        val mine = activity.window.decorView.applicationWindowToken
        val tops = views.filterIsInstance<View>().filter { it.isAttachedToWindow && it.applicationWindowToken == mine }
            .ifEmpty { listOf(activity.window.decorView) }
        return tops.map { top -> roots(top).onEach { settle(it) }.flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) } }
    }

    /** Lays [root] out as a frame would: nothing draws here, and lists only place their rows as they are laid out. */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun settle(root: ViewRootForTest) = root.measureAndLayoutForTest()

    private fun nodes(): List<SemanticsNode> = windows().flatten()

    private fun words(n: SemanticsNode): String? {
        val c = n.config
        val parts = c.getOrNull(SemanticsProperties.Text).orEmpty().map(AnnotatedString::text) +
            listOfNotNull(c.getOrNull(SemanticsProperties.EditableText)?.text) +
            c.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
        return parts.joinToString(" ").ifEmpty { null }
    }

    /** Every text on the screen, in the order of the screen's nodes. */
    fun shown(): List<String> = nodes().mapNotNull { words(it) }

    /** What reads [text], looked for in the top window first. */
    private fun node(text: String): SemanticsNode {
        for (all in windows().asReversed()) {
            all.firstOrNull { words(it) == text }?.let { return it }
            all.firstOrNull { words(it)?.contains(text) == true }?.let { return it }
        }
        throw IllegalStateException("nothing on screen reads \"$text\"; shown: ${shown()}")
    }

    /** Taps what reads [text]. */
    fun tap(text: String) {
        val action = node(text).config.getOrNull(SemanticsActions.OnClick)?.action
            ?: throw IllegalStateException("\"$text\" cannot be tapped")
        activity.runOnUiThread { action() }
        idle()
    }

    /** Types [typed] into the field that reads or is labelled [field]. */
    fun type(field: String, typed: String) {
        val action = node(field).config.getOrNull(SemanticsActions.SetText)?.action
            ?: throw IllegalStateException("\"$field\" takes no typing")
        activity.runOnUiThread { action(AnnotatedString(typed)) }
        idle()
    }

    /** The system's back. */
    fun back() {
        activity.runOnUiThread { (activity as ComponentActivity).onBackPressedDispatcher.onBackPressed() }
        idle()
    }
}
