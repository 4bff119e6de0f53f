package network.cardinal.client

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.isUnspecified
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

// The conversation's text scale, kept in the conversation store; 1 when unset.
object TextSize {
    fun of(context: Context): Flow<Float> =
        context.applicationContext.conversation.data.map { it[TEXT_SIZE] ?: 1f }

    /**
     * No range is checked; zero or a negative scale is kept as given.
     */
    suspend fun keep(context: Context, v: Float) {
        context.applicationContext.conversation.edit { it[TEXT_SIZE] = v }
    }

    // Forget the scale outright, so the default holds again.
    suspend fun clear(context: Context) {
        context.applicationContext.conversation.edit { it.remove(TEXT_SIZE) }
    }
}

/** The smallest text size offered. */
const val SMALLEST_TEXT = 0.85f

/** The text-size stops Settings offers. Stops above [largestText] are left out
 *  when snapping (see [snapText]). */
val TEXT_STOPS = listOf(0.85f, 1.0f, 1.15f, 1.3f, 1.6f, 2.0f)

/**
 * The largest text size for this system font scale: 2.0, lowered so that the
 * text size times the font scale stays within 3.0.
 */
fun largestText(fontScale: Float): Float =
    minOf(2f, 3f / fontScale.coerceAtLeast(0.5f))

/** [v] kept between [SMALLEST_TEXT] and [largestText]. */
fun clampText(v: Float, fontScale: Float): Float =
    v.coerceIn(SMALLEST_TEXT, largestText(fontScale))

/** A drag's float snapped to the nearest stop the room allows. */
fun snapText(v: Float, fontScale: Float): Float {
    // With a font scale of 2.0 the top is 1.5, so the stops up to 1.3 are kept and 1.5 is added as
    // the last one.
    val top = largestText(fontScale)
    // The stops are every stop that fits under `top`, plus `top` itself when
    // no stop lands on it.
    val stops = TEXT_STOPS.filter { it <= top + 0.001f }.toMutableList()
    // The 0.001 slack lets a top that lands just off a stop count as that stop, so no
    // near-duplicate is added.
    if (stops.last() < top - 0.001f) stops += top
    // On an exact tie the earlier, smaller stop wins.
    return stops.minBy { abs(it - v) }
}

/** [v] as a whole percent. */
fun percentOf(v: Float): Int = (100 * v).roundToInt()

/** The line the text-size row shows beside its slider: the size as a whole
 *  percent, with `· Largest` added at the ceiling. */
fun textSizeLine(v: Float, fontScale: Float): String {
    // This uses the same slack as snapText, so a value snapped to the top still reads as Largest.
    val largest = v >= largestText(fontScale) - 0.001f
    return "Text size ${percentOf(v)}%${if (largest) " · Largest" else ""}"
}

/**
 * The reader's text-size scale, applied through [chat]. Defaults to 1.0.
 */
val LocalChatScale: ProvidableCompositionLocal<Float> = staticCompositionLocalOf { 1f }

/** Preferences store named "conversation". */
internal val Context.conversation: DataStore<Preferences> by preferencesDataStore(name = "conversation")
/**
 * Saved sizes are read back under this key name, so renaming it leaves earlier saved values
 * unread.
 */
internal val TEXT_SIZE = floatPreferencesKey("text_size")

/**
 * Scales a TextStyle's size and line height by the reader's text-size step.
 * Unspecified sizes stay out of the arithmetic because there is no size there
 * to scale.
 */
@Composable
fun chat(style: TextStyle): TextStyle {
    val k = LocalChatScale.current
    // At 1.0 the style comes back as it is, with no copy made.
    if (k == 1f) return style
    return style.copy(
        fontSize = if (style.fontSize.isUnspecified) style.fontSize else style.fontSize * k,
        lineHeight = if (style.lineHeight.isUnspecified) style.lineHeight else style.lineHeight * k,
    )
}
