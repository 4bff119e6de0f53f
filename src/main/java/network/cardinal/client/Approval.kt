package network.cardinal.client

/**
 * One recorded approval of one program.
 */
data class Approval(
    val id: Id,
    val name: String,
    val program: String,
    val covers: String,
    val space: Id?,
    val change: Boolean,
    val device: String?,
    val thisDevice: Boolean,
    val revoked: Boolean,
)
