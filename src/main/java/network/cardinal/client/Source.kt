package network.cardinal.client

/** Where frames come from. */
internal interface Source {
    /** Mirrored if it flips itself already. */
    val mirrored: Boolean get() = true

    /** The next frame, waiting up to this many milliseconds. */
    @Throws(InterruptedException::class)
    fun next(ms: Long): Yuv?
    /**
     * Has no default, unlike mirrored, so every source must define it.
     */
    fun close()
}
