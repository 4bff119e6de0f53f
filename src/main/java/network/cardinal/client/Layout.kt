package network.cardinal.client

/** Tiles plus the hidden voices. */
data class Layout(
    val mode: Mode,
    val tiles: List<Tile>,
    val hidden: List<Id>,
) {
    /** Level for every voice: tiled voices plus hidden voices at [Level.NONE]. */
    fun levels(): List<Pair<Id, Int>> =
        tiles.map { it.voice to it.level } + hidden.map { it to Level.NONE }

    fun largest(): Tile? = tiles.maxByOrNull { it.rect.w * it.rect.h }

    fun corner(): Tile? = when (mode) {
        Mode.SPEAKER -> tiles.firstOrNull()
        // Picks the tile whose bottom edge is lowest, with ties going to the rightmost. Null when
        // there are no tiles.
        Mode.GRID -> tiles.maxWithOrNull(compareBy({ it.rect.bottom }, { it.rect.right }))
    }
}
