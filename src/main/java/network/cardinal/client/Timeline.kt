package network.cardinal.client

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

/** Longest gap, in milliseconds, between messages that are still one run. */
const val RUN_GAP_MS = 5 * 60_000L

/** A day key: the year times 1000 plus the day of the year. */
private fun dayOf(ms: Long): Long {
    val c = Calendar.getInstance(); c.timeInMillis = ms
    // DAY_OF_YEAR is at most 366, so keys never collide across years and they sort in day order.
    return c[Calendar.YEAR] * 1_000L + c[Calendar.DAY_OF_YEAR]
}

/** Whether [b] continues [a]'s run: same sender and, when both have a time,
 *  no more than [RUN_GAP_MS] after it. */
fun sameRun(a: Message, b: Message): Boolean {
    if (a.mine != b.mine || a.from != b.from) return false
    val ta = a.time; val tb = b.time
    if (ta != null && tb != null) {
        val gap = tb - ta
        // This is gap > RUN_GAP_MS. Exactly five minutes still joins the run, and a message timed
        // before the previous one breaks it.
        if (gap < 0 || gap >= RUN_GAP_MS + 1) return false
    }
    // With either time missing, the sender alone decides.
    return true
}

/** The conversation as the screen draws it: a day, then what was said that
 *  day, broken into runs. */
fun timeline(items: List<ChatItem>, now: Date = Date()): List<Row> {
    val out = ArrayList<Row>()
    var day: Long? = null
    items.forEachIndexed { i, it ->
        when (it) {
            is ChatItem.Card -> out += Row.Card(it.c)
            is ChatItem.Said -> {
                val m = it.m
                // An untimed message counts as said at now.
                val at = m.time ?: now.time
                val d = dayOf(at)
                // Cards leave the day untouched, so a card between two messages of one day adds no
                // second header.
                if (d != day) { day = d; out += Row.Day(dayLabel(at, now), "day $d") }
                // Only the adjacent item counts, so a card between two messages ends the run on
                // both sides.
                val before = (items.getOrNull(i - 1) as? ChatItem.Said)?.m
                val after = (items.getOrNull(i + 1) as? ChatItem.Said)?.m
                // The run ends when the day does too: a message that leads a
                // day has nothing above it to stay with.
                val first = before == null || !sameRun(before, m) || dayOf(before.time ?: now.time) != d
                val last = after == null || !sameRun(m, after) || dayOf(after.time ?: now.time) != d
                out += Row.Said(m, first, last)
            }
        }
    }
    return out
}

/** Today, Yesterday, the weekday within a week, then the date — without a
 *  year while the year is this year. */
fun dayLabel(ms: Long, now: Date = Date()): String {
    // A negative gap, meaning a time after now, falls through to the dated forms.
    val gap = daysBefore(ms, now)
    val year = Calendar.getInstance().run { timeInMillis = ms; get(Calendar.YEAR) }
    val thisYear = Calendar.getInstance().run { time = now; get(Calendar.YEAR) }
    return when {
        gap == 0 -> "Today"
        gap == 1 -> "Yesterday"
        gap in 2..6 -> SimpleDateFormat("EEEE", Locale.getDefault()).format(Date(ms))
        year == thisYear -> SimpleDateFormat("d MMMM", Locale.getDefault()).format(Date(ms))
        else -> SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(Date(ms))
    }
}

/**
 * The whole days from ms back to now; negative when ms is later.
 */
fun daysBefore(ms: Long, now: Date): Int {
    // Both ends are set to noon and the difference is rounded, so a DST day of
    // twenty-three or twenty-five hours still counts as one.
    val a = Calendar.getInstance().run { timeInMillis = ms; set(Calendar.HOUR_OF_DAY, 12); this }
    val b = Calendar.getInstance().run { time = now; set(Calendar.HOUR_OF_DAY, 12); this }
    // Minutes stay as they were. With a DST hour added, the error stays under two hours, far short
    // of the half day that would change the rounding.
    return ((b.timeInMillis - a.timeInMillis) / 86_400_000.0).roundToInt()
}

/** When something was said, as the chats list says it: a clock for today, the
 *  word for yesterday, a weekday within the week, a date after that. */
fun whenShort(ms: Long, now: Date = Date()): String {
    val gap = daysBefore(ms, now)
    val year = Calendar.getInstance().run { timeInMillis = ms; get(Calendar.YEAR) }
    val thisYear = Calendar.getInstance().run { time = now; get(Calendar.YEAR) }
    return when {
        gap == 0 -> clockOf(ms)
        gap == 1 -> "Yesterday"
        gap in 2..6 -> SimpleDateFormat("EEE", Locale.getDefault()).format(Date(ms))
        year == thisYear -> SimpleDateFormat("d MMM", Locale.getDefault()).format(Date(ms))
        else -> SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(Date(ms))
    }
}

/** The time of day in the locale's short style. */
fun clockOf(ms: Long): String = DateFormat.getTimeInstance(DateFormat.SHORT)
    .format(Date(ms))

/** The delivery word for your own messages; `null` for what is not yours. */
fun statusWord(m: Message, name: String): String? = when {
    !m.mine -> null
    m.state == "waiting" -> "Waiting for $name"
    m.state == "read" -> "Read"
    m.state == null -> "Sending"
    else -> "Sent"
}

/**
 * One message as the screen reads it: who, when, what was being replied to,
 * the words, the files, the edit, the reactions and the delivery word.
 */
fun messageSaid(m: Message, name: String, quote: String? = null): String {
    // This reads as if (m.mine) "You" else (m.from ?: name).
    val who = if (m.mine) "You" else m.from ?: name
    val time = m.time?.let { ", ${clockOf(it)}" } ?: ""
    val parts = buildList {
        if (quote != null) add("$quote.")
        // Trailing spaces go first, so "ok " becomes "ok." and "ok?" stays as it is.
        if (m.text.isNotEmpty()) add(m.text.trimEnd().let { if (it.lastOrNull() in listOf('.', '!', '?', '…')) it else "$it." })
        m.files.forEach { add("${it.line}.") }
        if (m.edited) add("Edited.")
        m.reactions.forEach {
            // A count shows only above one: a single reaction reads "x." and three read "x 3.".
            add("${it.text}${if (it.count > 1) " ${it.count}" else ""}.")
        }
        statusWord(m, name)?.let { add("$it.") }
    }
    return "$who$time: ${parts.joinToString(" ")}"
}
