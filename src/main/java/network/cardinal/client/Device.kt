package network.cardinal.client

/** A device we know, with whether it is online. */
data class Device(
    val name: String,
    val note: String,
    val online: Boolean,
    val key: Id,
    /** Set when the device can't be read; `null` otherwise. */
    val unreadable: String? = null,
    /** Set when the device runs old software. */
    val oldSoftware: Boolean = false,
)
