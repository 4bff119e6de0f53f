package network.cardinal.client

/** What we hold on where the group stands. [ended] is null while the group is still open. */
data class Moves(
    val was: Id? = null,
    val ended: String? = null,
    val heldBack: Long = 0,
    val notPosted: Long = 0,
    val moved: Moved? = null,
    val didNotStand: List<Id> = emptyList(),
    val didNotStandChanges: List<GroupChange> = emptyList(),
    val confirm: List<Id> = emptyList(),
    val toConfirm: List<MoveToConfirm> = emptyList(),
) {
    /**
     * Open exactly when [ended] is null, so any ended text, even blank, closes the group.
     */
    val open get() = ended == null
}
