package network.cardinal.client

/** A rectangle on the stage, in pixels: its top left corner at [x], [y], [w] wide and [h] high. */
data class Rect(val x: Double, val y: Double, val w: Double, val h: Double) {
    /** The right edge. */
    val right: Double get() = x + w

    /** The bottom edge. */
    val bottom: Double get() = y + h
}
