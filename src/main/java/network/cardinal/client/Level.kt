package network.cardinal.client

/** Tile level values. */
object Level {
    /**
     * Layout.levels reports every hidden voice at this level.
     */
    const val NONE = 0
    const val SMALL = 1
    const val LARGE = 2
}
