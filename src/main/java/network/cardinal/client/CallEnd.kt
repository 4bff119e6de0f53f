package network.cardinal.client

/**
 * Compared by value: equal when id, how and name all match.
 */
data class CallEnd(
    val id: Id,
    val how: String,
    val name: String,
)
