package network.cardinal.client

import kotlin.math.max

/// How many samples one call frame is — 20 ms at 48 kHz.
private const val FRAME = 960

/// The sample rate, per second.
private const val RATE = 48000

/// The level a sound is read at: the root mean square of its samples, 0 for
/// nothing.
fun loudness(pcm: ShortArray): Double {
    var sum = 0.0
    // Squares are summed as Double so long frames cannot overflow.
    for (s in pcm) sum += s.toDouble() * s
    // max keeps an empty array from dividing by zero, so it reads as 0.
    return Math.sqrt(sum / max(1, pcm.size))
}

/// The loudness a voice must come to before a frame may be heard.
private const val VOICE = 100.0

/// How much of what each voice is said to keep, in samples. 60 ms.
const val KEEP = 2880

private const val MOST_HELD = 16000

private const val WAIT_FOR_LOST = 3

private const val WATCH = 48000

/// The frames a voice keeps being heard once it has gone quiet.
private const val HANGOVER = 20
