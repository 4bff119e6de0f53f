package network.cardinal.client

/**
 * leaveAskFrom always sets holds to null. Admins and relayedFor default to empty.
 */
data class LeaveAsk(
    val group: Id,
    val name: String,
    val admins: List<String> = emptyList(),
    val chooseAdmin: Boolean = false,
    /** Device pairs this side has been passing messages between. */
    val relayedFor: List<RelayedFor> = emptyList(),
    val holds: String? = null,
)
