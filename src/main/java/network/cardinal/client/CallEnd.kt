package network.cardinal.client

import network.cardinal.client.wire.Records

/**
 * Compared by value: equal when id, how and name all match.
 */
data class CallEnd(
    val id: Id,
    val how: String,
    val name: String,
)

/**
 * The call that ended last, as the service tells it; null when it tells none.
 */
fun callEndFrom(e: Records.CallEnded?): CallEnd? =
    e?.let { CallEnd(Id(it.id), it.how, it.name) }
