package network.cardinal.client

/**
 * The approvals recorded in one space.
 */
data class ApprovedSpace(
    val covers: String,
    val space: Id?,
    val approvals: List<Approval>,
)
