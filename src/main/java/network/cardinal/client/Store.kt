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
