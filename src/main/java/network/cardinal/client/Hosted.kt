package network.cardinal.client

// One hosting arrangement, whichever way it points.
/**
 * A hosting arrangement with one party, as the server reports it.
 */
data class Hosted(
    val who: Id,
    val name: String,
    /// True when the offer is ours.
    val mine: Boolean,
    val accepted: Boolean,
    val devices: List<String>,
    val envelopes: Long?,
    val relayBytes: Long?,
    val waiting: Long?,
    val sees: String,
    val serving: List<Hostable> = emptyList(),
    val ended: Boolean = false,
    val offeredAt: Long? = null,
    val acceptedAt: Long? = null,
    val endedAt: Long? = null,
    val endedBy: Id? = null,
    val declined: Boolean = false,
    val after: Id? = null,
)
