/*
 * Host-side helper for running the app on a host under Robolectric: works an activity's Compose
 * screen by its visible text, as a person would. See stubs/README.md.
 */
package network.cardinal.standin

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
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
import org.robolectric.shadows.ShadowSystemClock

/**
 * The screen of [activity]: what it shows, and taps, typing and back by what it shows. Every step
 * lets the main thread run for a while, so that what the step set going can show.
 */
class Phone(private val activity: Activity) {
    /** Lets the main thread run for [ms], in short slices, while other threads do their part. */
    fun idle(ms: Long = 200) = letRun(ms)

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

    /** This activity's windows, top first: its own, its dialogs (made with its token) and menus (within its window). */
    private fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<*>
        // Earlier tests' windows stay listed, so only this activity's are read.
        val mine = activity.window.decorView.applicationWindowToken
        val token = activity.window.attributes.token
        return synchronized(views) { views.toList() }.filterIsInstance<View>()
            .filter { it.isAttachedToWindow && (it.applicationWindowToken == mine || (it.layoutParams as? WindowManager.LayoutParams)?.token == token) }
            .ifEmpty { listOf(activity.window.decorView) }.reversed()
    }

    /** Every node in [shown] (the screen's windows, the top one first) and what it reads. */
    private fun nodes(shown: List<View> = windows()): List<Pair<SemanticsNode, String?>> = shown.flatMap { roots(it) }.flatMap { root ->
        settle(root)
        val unmerged = root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false).associateBy { it.id }
        root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true).map { it to words(it, unmerged) }
    }

    /** Lays [root] out as a frame would: nothing draws here, and lists only place their rows as they are laid out. */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun settle(root: ViewRootForTest) = root.measureAndLayoutForTest()

    private fun own(n: SemanticsNode): List<String> {
        val c = n.config
        return c.getOrNull(SemanticsProperties.Text).orEmpty().map(AnnotatedString::text) +
            listOfNotNull(c.getOrNull(SemanticsProperties.EditableText)?.text) +
            c.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
    }

    private fun within(n: SemanticsNode): List<String> = own(n) + n.children.flatMap { within(it) }

    /**
     * What [n] reads. A control whose words are kept out of its merged node (an extended floating
     * button's are) reads the words drawn within it, as a person sees them.
     */
    private fun words(n: SemanticsNode, unmerged: Map<Int, SemanticsNode>): String? {
        val merged = own(n)
        val parts = if (merged.isEmpty() && n.config.getOrNull(SemanticsActions.OnClick) != null) {
            unmerged[n.id]?.let { within(it) }.orEmpty()
        } else merged
        return parts.joinToString(" ").ifEmpty { null }
    }

    /** Every text on the screen, the top window's first. */
    fun shown(): List<String> = nodes().mapNotNull { it.second }

    /**
     * The [nth] (from 0) node that can [act] and reads [text], or failing that contains it, in the
     * top window (a menu or dialog keeps what is under it from being reached); waiting up to ten
     * seconds for it to show, as a person waits for a screen.
     */
    private fun node(text: String, nth: Int, act: (SemanticsNode) -> Boolean): SemanticsNode {
        val until = System.currentTimeMillis() + 10_000
        while (true) {
            val all = nodes(windows().take(1)).filter { act(it.first) }
            (all.filter { it.second == text }.getOrNull(nth) ?: all.filter { it.second?.contains(text) == true }.getOrNull(nth))
                ?.let { return it.first }
            if (System.currentTimeMillis() > until) throw IllegalStateException("nothing on screen reads \"$text\"; shown: ${shown()}")
            idle(100)
        }
    }

    /** The node [node] finds, failing as a finger would be refused when the control is disabled. */
    private fun enabled(text: String, nth: Int, act: (SemanticsNode) -> Boolean): SemanticsNode =
        node(text, nth, act).also { check(!it.config.contains(SemanticsProperties.Disabled)) { "\"$text\" is disabled; shown: ${shown()}" } }

    /** Whether what reads [text] is shown disabled, as a person sees a control greyed out. */
    fun disabled(text: String): Boolean =
        node(text, 0) { it.config.getOrNull(SemanticsActions.OnClick) != null }.config.contains(SemanticsProperties.Disabled)

    /** Taps what reads [text]; the [nth] of several, counting from 0. A disabled control is not tapped: the step fails. */
    fun tap(text: String, nth: Int = 0) {
        val action = enabled(text, nth) { it.config.getOrNull(SemanticsActions.OnClick) != null }.config[SemanticsActions.OnClick].action
        activity.runOnUiThread { action?.invoke() }
        idle()
    }

    /** Types [typed] into the field that reads or is labelled [field]. */
    fun type(field: String, typed: String) {
        val action = enabled(field, 0) { it.config.getOrNull(SemanticsActions.SetText) != null }.config[SemanticsActions.SetText].action
        activity.runOnUiThread { action?.invoke(AnnotatedString(typed)) }
        idle()
    }

    /** Moves the slider that reads [label] (or the top window's first slider) to [to], as a drag that ends there would. */
    fun slide(label: String?, to: Float) {
        val slider = nodes(windows().take(1)).first { (n, words) ->
            n.config.getOrNull(SemanticsActions.SetProgress) != null && (label == null || words?.contains(label) == true)
        }.first
        val action = slider.config[SemanticsActions.SetProgress].action
        activity.runOnUiThread { action?.invoke(to) }
        idle()
    }

    /** The system's back: the back key goes to the top window, so an open dialog or menu closes first. */
    fun back() {
        val top = windows().first()
        activity.runOnUiThread {
            for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) top.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
        }
        idle()
    }

    companion object {
        /**
         * Lets the main thread run for [ms], in short slices, while other threads do their part.
         * Each slice moves the clock on and runs a bounded number of the tasks then due, so a
         * screen that asks for frames without end (an open menu watches where it stands) still
         * lets the step end.
         */
        fun letRun(ms: Long) {
            val looper = shadowOf(Looper.getMainLooper())
            var left = ms
            while (left > 0) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(20))
                var tasks = 0
                while (tasks++ < 200 && !looper.isIdle) looper.runOneTask()
                Thread.sleep(20)
                left -= 40
            }
        }
    }
}
