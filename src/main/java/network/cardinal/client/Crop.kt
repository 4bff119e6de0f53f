package network.cardinal.client

/** The centred part of a picture that is kept, as fractions of its [width] and [height]. */
data class Crop(val width: Double, val height: Double) {
    companion object {
        /** The whole picture. */
        val WHOLE = Crop(1.0, 1.0)
    }
}
