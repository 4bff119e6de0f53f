package network.cardinal.client

import network.cardinal.client.wire.Records

/** Storage one space takes, by kind. */
data class SpaceUsage(
    val space: Id,
    val name: String,
    val live: Long,
    val history: Long,
    val log: Long,
)

/** One space's storage as the service counts it. */
fun usageFrom(u: Records.SpaceUsage): SpaceUsage =
    SpaceUsage(Id(u.space), u.name, u.liveBytes, u.historyBytes, u.logBytes)
