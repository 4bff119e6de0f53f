package network.cardinal.client

// A hosting card: who it concerns, whether it is mine, its state and when it was offered.
data class HostCard(
    val who: Id,
    val name: String,
    val mine: Boolean,
    val state: CardState,
    val offeredAt: Long?,
    val at: Long?,
    val after: Id?,
    val endedByThem: Boolean = false,
    val newest: Boolean = true,
) {
    // the newest card, still offered, and not one of mine
    val live: Boolean get() = newest && state == CardState.OFFERED && !mine

    // identifies a card by who, direction and when it was offered
    val key: String get() = "$who $mine ${offeredAt ?: 0L}"
}
