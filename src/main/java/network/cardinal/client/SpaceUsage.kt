package network.cardinal.client

/** Storage one space takes, by kind. */
data class SpaceUsage(
    val space: Id,
    val name: String,
    val live: Long,
    val history: Long,
    val log: Long,
)
