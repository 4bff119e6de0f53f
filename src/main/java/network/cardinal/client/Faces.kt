package network.cardinal.client

import kotlin.math.pow

/**
 * Tracks who is present and who holds the floor, and lays out video tiles.
 */
class Faces {
    /** Talk time decays exponentially; three seconds halves the old score. */
    private class Seen(val voice: Id, var heard: Long) {
        /** Time of the last speech; orders the roster tail. */
        var spoke: Long? = null
        var talk = 0.0
        var at = heard

        fun talk(now: Long): Double {
            // Clamped so a clock earlier than the last update never inflates the score.
            val seconds = (now - at).coerceAtLeast(0).toDouble() / 1_000
            // Half-life of three seconds: a score of 2.0 falls to 0.5 six seconds later.
            return talk * 0.5.pow(seconds / HALF_LIFE_S)
        }
    }

    private val seen = mutableListOf<Seen>()
    var pinned: Id? = null
        private set
    private var floor: Id? = null

    private fun entry(voice: Id, now: Long) = (seen.firstOrNull { it.voice == voice }
        ?: Seen(voice, now).also(seen::add)).also { it.heard = maxOf(it.heard, now) }

    @Synchronized fun heard(voice: Id, now: Long) { entry(voice, now) }

    @Synchronized fun spoke(voice: Id, seconds: Double, now: Long) {
        val s = entry(voice, now)
        s.talk = s.talk(now) + seconds
        // Decay restarts from here, so the stored score is current as of this time.
        s.at = now
        s.spoke = now
    }

    /**
     * Pinning the already pinned voice unpins it.
     */
    @Synchronized fun pin(voice: Id) { pinned = voice.takeUnless { it == pinned } }

    @Synchronized fun present(now: Long): List<Id> {
        seen.removeAll { now - it.heard >= PRESENCE_MS }
        if (seen.none { it.voice == pinned }) pinned = null
        if (seen.none { it.voice == floor }) floor = null
        return seen.map(Seen::voice)
    }

    private fun floor(now: Long): Id? {
        val total = seen.sumOf { it.talk(now) }
        // Incumbent floors stay visible while the turn boundary blurs; fresh
        // floors demand a decisive lead, then the busiest clear speaker wins.
        val incumbent = seen.firstOrNull { it.voice == floor }
            .takeIf { it != null && it.talk(now) >= QUALIFY && it.floorShare(total, now) >= DEFEND }
        floor = incumbent?.voice ?: seen
            .filter { it.talk(now) >= QUALIFY && it.floorShare(total, now) >= CLAIM }
            .maxByOrNull { it.talk(now) }?.voice
        return floor
    }

    private fun Seen.floorShare(total: Double, now: Long) = if (total > 0) talk(now) / total else 0.0

    /** Lays out up to [most] tiles; the rest go to the roster tail. */
    @Synchronized fun layout(w: Double, h: Double, most: Int, ceiling: Int, now: Long, gap: Double = GAP): Layout {
        present(now)
        val large = pinned ?: floor(now)
        // The large tile sorts first, then the most recent speaker. MIN_VALUE / 2 ranks voices
        // that never spoke last, because negating Long.MIN_VALUE would overflow.
        var order = seen.sortedWith(compareBy({ it.voice != large }, { -(it.spoke ?: (Long.MIN_VALUE / 2)) }))
        // A negative limit shows no tiles.
        val shown = minOf(order.size, most.coerceAtLeast(0))
        val mode = if (large != null && shown > 0) Mode.SPEAKER else Mode.GRID
        val slots = if (mode == Mode.SPEAKER) speakerRects(w, h, shown, gap) else gridRects(w, h, shown, gap)
        val tiles = order.take(shown).zip(slots).mapIndexed { i, (s, r) ->
            val wanted = when {
                mode == Mode.SPEAKER && i == 0 -> Level.LARGE
                mode == Mode.SPEAKER -> Level.SMALL
                r.w >= LARGE_FROM -> Level.LARGE
                else -> Level.SMALL
            }
            Tile(s.voice, r, minOf(wanted, ceiling), s.voice == pinned)
        }
        return Layout(mode, tiles, order.drop(shown).map(Seen::voice))
    }

    companion object {
        const val GAP = 8.0
        /**
         * Voices unheard for 15 seconds drop out.
         */
        private const val PRESENCE_MS = 10 * 1_500L
        private const val QUALIFY = 0.5
        private const val CLAIM = 0.6
        private const val DEFEND = 0.45
    }
}

private const val ENOUGH = 0.5
private const val FLOOR = 0.6
const val GONE_AFTER_MS = 15000L
private const val HALF_LIFE_S = 3.0
private const val KEEP_FLOOR = 0.45

const val PHONE_FACES = 4

const val LARGE_FROM = 480.0

/** Rectangles for one large member plus a strip of the rest along the bottom, in the stage width
 * [w] and height [h] with one [gap] everywhere. The strip height follows the height, between 60
 * and 40% of it. When the thumbs would not fit across, they shrink instead, and the strip is
 * centred. */
fun speakerRects(w: Double, h: Double, n: Int, gap: Double = Faces.GAP): List<Rect> {
    if (n <= 0) return emptyList()
    if (n == 1) return listOf(Rect(0.0, 0.0, w, h))
    // Strip is 24% of h, held between 60 and 40% of h. The maxOf keeps the upper bound at least
    // 60, so coerceIn never sees min above max. For example, h = 600 gives 144, and h = 100 gives
    // 60.
    val strip = (h * 0.24).coerceIn(60.0, maxOf(60.0, h * 0.40))
    var thumb = strip * 16 / 9
    val k = n - 1.0
    // This is k thumbs at 16:9 plus the gaps between them. When that is wider than w, the thumbs
    // take what w leaves after the gaps.
    if (k * thumb + (k - 1) * gap > w) {
        // At least 1, so rectangles keep a size even when the gaps alone fill w.
        thumb = ((w - (k - 1) * gap) / k).coerceAtLeast(1.0)
        val stripFor = thumb * 9 / 16
        return listOf(Rect(0.0, 0.0, w, (h - stripFor - gap).coerceAtLeast(1.0))) +
            (0 until n - 1).map { Rect((w - (k * thumb + (k - 1) * gap)) / 2 + it * (thumb + gap), h - stripFor, thumb, stripFor) }
    }
    val y = h - strip
    return listOf(Rect(0.0, 0.0, w, (h - strip - gap).coerceAtLeast(1.0))) +
        (0 until n - 1).map { Rect((w - (k * thumb + (k - 1) * gap)) / 2 + it * (thumb + gap), y, thumb, strip) }
}

/** Rectangles for a grid of [n] tiles in the stage width [w] and height [h]. The column count is
 * the one that lets every tile be as large as possible with its 16:9 picture contained, the fewer
 * columns on a tie, and the partial last row centres. [gap] is the space between tiles. */
fun gridRects(w: Double, h: Double, n: Int, gap: Double = Faces.GAP): List<Rect> {
    if (n <= 0) return emptyList()
    // On equal area, thenByDescending ranks more columns lower, so the fewer columns win.
    val cols = (1..n).maxWith(compareBy<Int> { gridRoom(n, w, gap, h, it) }.thenByDescending { it })
    val (rows, cw, ch) = gridCell(n, w, gap, h, cols)
    return buildList {
        for (r in 0 until rows) {
            val inRow = minOf(n - r * cols, cols)
            val used = inRow * cw + (inRow - 1) * gap
            val x0 = (w - used) / 2
            for (c in 0 until inRow) add(Rect(x0 + c * (cw + gap), r * (ch + gap), cw, ch))
        }
    }
}

private fun gridCell(n: Int, w: Double, gap: Double, h: Double, cols: Int): Triple<Int, Double, Double> {
    // Ceiling division: n = 5 and cols = 2 give 3 rows.
    val rows = (n + cols - 1) / cols
    val cw = (w - (cols - 1) * gap) / cols
    val ch = (h - (rows - 1) * gap) / rows
    return Triple(rows, cw, ch)
}

/** The area of the largest 16:9 frame a column count can give its tiles in a [w] x [h] stage. */
private fun gridRoom(n: Int, w: Double, gap: Double, h: Double, cols: Int): Double {
    val (_, cw, ch) = gridCell(n, w, gap, h, cols)
    // Frame width is bounded by the cell's width or by its height at 16:9. Squaring ranks columns
    // the same as area.
    val fit = minOf(cw, ch * 16 / 9)
    return fit * fit
}

/** The talkers to announce between the last answer ([said]) and [now]: every change of level, both
 * up and back down. Records [now] as the new baseline, leaving out the talkers that are silent
 * again. */
fun toSay(said: MutableMap<Id, Int>, now: List<Pair<Id, Int>>): List<Pair<Id, Int>> {
    // A talker missing from said counts as level 0, so a newcomer at 0 is not announced.
    val out = now.filter { (u, level) -> (said[u] ?: 0) != level }.toMutableList()
    // Talkers gone from now are announced as dropping to 0.
    for ((u, level) in said) if (level != 0 && now.none { it.first == u }) out += u to 0
    said.clear()
    now.forEach { (u, level) -> if (level != 0) said[u] = level }
    return out
}

/** The size a source of [cw] x [ch] is encoded at, for the larger ([size] == 2) or the smaller
 * tier: the tier's pixel budget held across the source's aspect, never enlarged, both even for the
 * encoders. */
fun encodedSize(size: Int, cw: Int, ch: Int): Pair<Int, Int> {
    val pixels = if (size == 2) 960.0 * 540 else 320.0 * 180
    val fw = cw.coerceAtLeast(2).toDouble()
    val fh = ch.coerceAtLeast(2).toDouble()
    val aspect = fw / fh
    // Size 2 with 1920 x 1080 gives 960 x 540. With 640 x 480 it gives about 831 x 624, which
    // shrinks back to 640 x 480.
    var w = Math.sqrt(pixels * aspect)
    var h = w / aspect
    if (w > fw || h > fh) {
        val f = minOf(fw / w, fh / h)
        w *= f
        h *= f
    }
    fun even(x: Double) = (x / 2).toInt() * 2  // floor to an even size
    return even(w).coerceAtLeast(2) to even(h).coerceAtLeast(2)
}

/** Whether frames went missing between sequence numbers [last] and [seq], which wrap at 16 bits:
 * [seq] is at least two ahead, and less than half the range. */
fun lostBetween(last: Int, seq: Int): Boolean = ((seq - last) and 0xffff) >= 2 && ((seq - last) and 0xffff) < 32768

/** A [w] x [h] picture fitted whole into a [rw] x [rh] area, centred. */
fun contained(w: Int, h: Int, rw: Int, rh: Int): Rect {
    // Sides below 1 count as 1, so there is no division by zero. For example, 1920 x 1080 in 800 x
    // 800 gives 800 x 450 at y 175.
    val s = minOf(rw.toDouble() / w.coerceAtLeast(1), rh.toDouble() / h.coerceAtLeast(1))
    val dw = w * s
    val dh = h * s
    return Rect((rw - dw) / 2, (rh - dh) / 2, dw, dh)
}

/** The self-view's size: the frame's own shape, at most [most] wide and within a third of the
 * stage's width and height, so it stays a corner. */
fun selfViewSize(w: Int, h: Int, pw: Double, ph: Double, most: Double): Pair<Double, Double> {
    val aspect = w.coerceAtLeast(1).toDouble() / h.coerceAtLeast(1).toDouble()
    val sw = minOf(most, pw / 3)
    val sh = sw / aspect
    // When the width-bound height passes a third of ph, height binds instead and width follows the
    // aspect.
    return if (sh > ph / 3) Pair(ph / 3 * aspect, ph / 3) else Pair(sw, sh)
}
