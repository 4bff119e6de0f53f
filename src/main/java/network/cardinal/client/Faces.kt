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
            return talk * 0.5.pow(seconds / 3)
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
    @Synchronized fun layout(w: Double, h: Double, most: Int, ceiling: Int, now: Long, gap: Double = 8.0): Layout {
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
                mode == Mode.SPEAKER && i == 0 -> 2
                mode == Mode.SPEAKER -> 1
                r.w >= 480 -> 2
                else -> 1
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
