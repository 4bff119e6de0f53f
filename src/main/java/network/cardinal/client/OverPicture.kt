package network.cardinal.client

import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToLong

/** Colours, as ARGB, for what is drawn over a picture. */
object OverPicture {
    const val TROUBLE = 0xFFFFB4ABL

    const val BUTTON = 0x38FFFFFFL

    const val WORDS = 0xFFFFFFFFL

    const val QUIET = 0xD9FFFFFFL

    const val BACKDROP = 0xB8000000L
}

/**
 * The opaque colour [top] appears to be when laid with its alpha over [under].
 */
fun overColour(top: Long, under: Long): Long {
    // Only top's alpha is used, and under's alpha is ignored. BACKDROP's alpha 0xB8 gives 184/255
    // ≈ 0.722.
    val alpha = ((top shr 24) and 0xFFL).toDouble() / 255.0
    fun channel(shift: Int): Long {
        val above = (top shr shift) and 0xFFL
        val below = (under shr shift) and 0xFFL
        return (alpha * above.toDouble() + (1 - alpha) * below.toDouble()).roundToLong()
            .coerceIn(0L, 255L)
    }
    // The result is always opaque. BACKDROP over white gives 0.278 × 255 ≈ 71 per channel, which
    // is 0xFF474747.
    return (0xFFL shl 24) or (channel(16) shl 16) or (channel(8) shl 8) or channel(0)
}

private fun channelLuminance(argb: Long, shift: Int): Double {
    val c = ((argb shr shift) and 0xFFL).toDouble() / 255.0
    // This is the sRGB transfer curve, undone to give linear light.
    return if (c <= 0.04045) c / 12.92 else ((c + 0.055) / 1.055).pow(2.4)
}

/** The relative luminance of a colour, between 0 and 1. */
fun luminance(argb: Long): Double =
    0.2126 * channelLuminance(argb, 16) +
        0.7152 * channelLuminance(argb, 8) +
        0.0722 * channelLuminance(argb, 0)

/** The contrast ratio between two colours, between 1 and 21. */
fun contrast(a: Long, b: Long): Double {
    val (la, lb) = luminance(a) to luminance(b)
    val light = max(la, lb)
    val dark = min(la, lb)
    // The 0.05 added to each side bounds the ratio. Black against white gives 1.05 / 0.05 = 21.
    return (light + 0.05) / (dark + 0.05)
}
