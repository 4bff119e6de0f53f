package network.cardinal.client

/** One version of a file, and the [device] it is on. */
data class FileVersion(
    val version: Long,
    val current: Boolean = false,
    val device: String = "",
    val time: Long? = null,
    val size: Long? = null,
    val here: Boolean = true,
    val by: String? = null,
)
