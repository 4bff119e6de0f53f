package network.cardinal.client

// The viewports seen on a call, by voice. A viewport that has not reported for
// FORGET_MS counts as gone. Read and written from several threads, so the
// state is synchronised.
class Viewports(private val now: () -> Long = { System.nanoTime() / 1_000_000 }) {
    private val seen = HashMap<Id, Triple<Int, Int, Long>>()

    @Synchronized fun put(voice: Id, w: Int, h: Int) {
        // A size that is not positive is ignored, so the previous report stays and ages out as
        // usual.
        if (w > 0 && h > 0) seen[voice] = Triple(w, h, now())
    }

    @Synchronized fun current(): Map<Id, Pair<Int, Int>> {
        val at = now()
        // Entries older than FORGET_MS are dropped on each read, so stale viewports never reach
        // the crops.
        seen.entries.removeAll { at - it.value.third > FORGET_MS }
        return seen.mapValues { (_, v) -> v.first to v.second }
    }

    // The crops they keep against a packet of w:h, for `union`.
    fun crops(w: Int, h: Int): List<Crop> = current().values.map { (vw, vh) -> crop(w, h, vw, vh) }

    companion object {
        // how long a viewport counts without a new report, in milliseconds.
        const val FORGET_MS = 12_000L
    }
}
