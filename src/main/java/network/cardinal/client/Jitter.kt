package network.cardinal.client

import java.util.TreeMap

/**
 * Puts frames back in sequence order and gives up on ones that do not arrive.
 *
 * [push] hands back whatever can be played now, in order, with a null
 * standing for any frame given up on.
 */
class Jitter {
    private var next: Long? = null
    private val held = TreeMap<Long, ByteArray>() // by seq

    fun push(seq: Long, frame: ByteArray): List<ByteArray?> {
        var nextSeq = next ?: seq
        if (seq < nextSeq) return emptyList() // behind what we once settled for

        held[seq] = frame

        val out = ArrayList<ByteArray?>()
        while (true) {
            val head = held.remove(nextSeq)
            if (head != null) {
                out.add(head)
                nextSeq++
            } else if (held.size > DEPTH) {
                // Too many frames are waiting behind the gap; skip the missing one.
                out.add(null)
                nextSeq++
            } else break
        }
        next = nextSeq
        return out
    }

    private companion object {
        /** How many frames may be held before a missing one is given up on. */
        const val DEPTH = 3
    }
}
