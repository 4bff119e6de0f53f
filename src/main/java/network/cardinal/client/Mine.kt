package network.cardinal.client

/** Your own recovery state.
 *
 * [text] describes your recovery state; [count] how many guardians back your
 * recovery. [changing] the guardian changes not yet resolved. [recoveries]
 * the recoveries you are involved in. */
data class Mine(
    val text: String,
    val count: Long,
    val changing: List<MyChange>,
    val ready: String?,
    val full: List<String>,
    val frozen: Boolean,
    val recoveries: List<MyRecovery>,
) {
    /** Label for the guardian action: choose when there are none yet, change otherwise. */
    val choose: String
        get() = if (count == 0L) "Choose guardians\u2026" else "Change guardians\u2026"
}
