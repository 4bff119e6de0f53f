package network.cardinal.client

import kotlin.math.min

class Behind {
    private var taken = 0
    private var least = Int.MAX_VALUE

    /**
     * Records [ahead], what is still kept, and [took], what was just taken.
     * Once 48000 have been taken, returns how much to drop: the least kept
     * over that stretch less 960 if it stayed above 1920, otherwise 0.
     */
    fun after(ahead: Int, took: Int): Int {
        // Tracks the smallest amount kept over the current stretch of 48000.
        least = min(least, ahead)
        taken += took
        if (taken < 48000) return 0
        // If the least kept was 3000, this drops 2040, which leaves 960 at that low point.
        val drop = if (least > 1920) least - 960 else 0
        // Each stretch starts fresh, and any amount taken past 48000 is not carried over.
        least = Int.MAX_VALUE
        taken = 0
        return drop
    }
}
