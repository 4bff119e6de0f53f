package network.cardinal.client

/**
 * The approvals recorded in one space.
 */
data class ApprovedSpace(
    val covers: String,
    val space: Id?,
    val approvals: List<Approval>,
)

/** The approvals gathered by the space they are in, in the order each space first appears. */
fun approvalsBySpace(approvals: List<Approval>): List<ApprovedSpace> =
    approvals.groupBy { it.covers to it.space }.map { (at, all) -> ApprovedSpace(at.first, at.second, all) }
