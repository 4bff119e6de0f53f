package network.cardinal.client

/** Where files may go in this conversation. */
data class Reach(
    val shared: Boolean = false,
    val ask: Boolean = false,
    val who: List<String> = emptyList(),
    val what: List<String> = emptyList(),
    val added: List<String> = emptyList(),
    val waiting: Boolean = false,
    val saidNo: Boolean = false,
    val named: List<String> = emptyList(),
) {
    /** Whether there is anything to share. */
    val canShare: Boolean get() = what.isNotEmpty()
}
