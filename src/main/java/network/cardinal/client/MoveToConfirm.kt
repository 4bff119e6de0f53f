package network.cardinal.client

/** A confirm that cannot be proved yet, kept with the move it confirms. */
data class MoveToConfirm(
    val left: Id,
    val to: Id?,
    val moved: Moved,
)
