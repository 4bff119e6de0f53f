package network.cardinal.client

/** A move: whose it is, when it was claimed to happen if known, the change it made, and
 *  optionally the device that reported it. */
data class Moved(
    val by: String,
    val at: Long?,
    val change: GroupChange,
    val device: String? = null,
)
