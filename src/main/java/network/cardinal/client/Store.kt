package network.cardinal.client

// How a store reads: its kind, who wrote it, and the refusal, if there is one.
data class Store(
    val kind: String,       // `other` and `unreadable` are refused
    val writtenBy: String = "",   // `earlier` for an earlier writer; blank by default
    val refusal: String = "",     // the refusal, when there is one
    val identity: Boolean = false,
    val spaces: Long = 0,
    val bytes: Long = 0,
    val local: Long = 0,
) {
    val refused: Boolean get() = kind == "other" || kind == "unreadable"
    /**
     * An earlier store also counts as refused, since both need kind `other`; only `writtenBy`
     * tells them apart.
     */
    val earlier: Boolean get() = kind == "other" && writtenBy == "earlier"
}

/** Whether what the service last said is that another Cardinal already runs on this store. */
fun saysAlreadyRunning(said: String?): Boolean = said?.contains("already running", ignoreCase = true) == true

/** The line for a service that stopped because it could not lock its store; null otherwise. */
fun cannotLock(said: String?): String? =
    said?.trim()?.takeIf { it.contains("lock", ignoreCase = true) }?.let { "Cardinal cannot lock its store: $it" }
