package network.cardinal.client

/**
 * Mixes several voices. Each voice gets its own queue, capped at 16000 samples;
 * a take sums n samples from every queue, padding a short queue with silence, and
 * returns null only when every queue is empty. Every 48000 samples taken, a queue
 * whose smallest backlog in that span stayed above 3840 is trimmed down to 2880.
 */
class Mixer {
    private val voices = HashMap<Id, Held>()

    @Synchronized fun add(voice: Id, samples: ShortArray) {
        val q = voices.getOrPut(voice) { Held() }.q
        for (s in samples) q.addLast(s)
        while (q.size > 16_000) q.removeFirst()
    }

    @Synchronized fun held(voice: Id): Int = voices[voice]?.q?.size ?: 0

    @Synchronized fun take(n: Int): ShortArray? {
        if (voices.values.all { it.q.isEmpty() }) return null
        val sum = IntArray(n)
        for (v in voices.values) {
            for (i in 0 until n) sum[i] += v.q.removeFirstOrNull()?.toInt() ?: 0
            // Backlog left after this take; the smallest seen since the last check.
            v.least = minOf(v.least, v.q.size)
            v.taken += n
            if (v.taken >= 48_000) {
                if (v.least > 3_840) {
                    // The queue holds at least [least] samples now, so trimming never underruns.
                    // For example, a least of 5000 drops 2120.
                    val trim = v.least - KEEP // trim the backlog down to a fixed margin
                    repeat(trim) { v.q.removeFirst() }
                }
                v.least = Int.MAX_VALUE
                v.taken = 0
            }
        }
        // Sums of several voices can leave the Short range, so clip them rather than let them
        // wrap.
        return ShortArray(n) { sum[it].coerceIn(-32768, 32767).toShort() }
    }

    private class Held {
        val q = ArrayDeque<Short>()
        var taken = 0
        var least = Int.MAX_VALUE
    }
}
