package network.cardinal.client

/**
 * The small requests asking the relay to look for mail soon, and when to send them.
 *
 * Only one request is pending at a time. A pending one is sent once it has settled for
 * [settleMs], and no sooner than [spacingMs] after the last one sent. A wake is asked again at
 * most once every [wakeEveryMs], and replaces a pending network change.
 *
 * It runs on the clock passed in rather than on timers.
 */
class Nudges(
    private val settleMs: Long = 1_000,
    private val spacingMs: Long = 10_000,
    private val wakeEveryMs: Long = 30_000,
) {
    /** One request, with why it was asked. */
    data class Said(val cmd: String, val why: String)

    private var pending: Said? = null
    private var lastWake: Long? = null

    /** The moment the pending one was set down, which starts its settling. */
    private var notedAt: Long = 0

    /** The network has changed. */
    fun networkChanged(now: Long, why: String) {
        // The settling time of the one waiting is not restarted.
        if (pending != null) return // the one waiting already asks the question
        notedAt = now
        pending = Said(NETWORK_CHANGED, why)
    }

    /** The device has woken. Ignored within [wakeEveryMs] of the last wake sent, unless a wake is pending. */
    fun wake(now: Long, why: String) {
        val recently = lastWake?.let { now - it < wakeEveryMs } == true
        // Within the window, a wake gets through only to refresh the reason of a wake already
        // pending.
        if (recently && pending?.cmd != WAKE) return
        // Taking over a pending request keeps its settling start.
        if (pending == null) notedAt = now
        pending = Said(WAKE, why)
    }

    /** How long until the pending request is due, or null when nothing is pending. */
    fun dueIn(now: Long): Long? {
        if (pending == null) return null
        val settled = notedAt + settleMs
        // Before anything is sent, or after a failed send, spacing holds nothing back.
        val spaced = lastSent?.plus(spacingMs) ?: Long.MIN_VALUE
        // Noted at 0, last sent at -5000, now 2000: settled is 1000, spaced is 5000, so it is due
        // in 3000.
        return maxOf(0L, maxOf(settled, spaced) - now)
    }

    /** The one worth sending now, taking it as done. Nothing else is waiting behind it. */
    fun take(now: Long): Said? {
        val due = dueIn(now) ?: return null
        if (due > 0) return null
        val said = pending ?: return null
        pending = null
        lastSent = now
        if (said.cmd == WAKE) lastWake = now
        return said
    }

    /** A request that could not be sent: ask it again, keeping its reason. */
    fun unsaid(said: Said, now: Long) {
        // A failed send clears the spacing and wake limits, so the retry is held back only by
        // settling. If another request is pending, it stands and keeps its own reason.
        lastSent = null
        if (said.cmd == WAKE) {
            lastWake = null
            wake(now, said.why)
        } else {
            networkChanged(now, said.why)
        }
    }

    private var lastSent: Long? = null

    companion object {
        const val NETWORK_CHANGED = "network-changed"
        const val WAKE = "wake"
    }
}
