package network.cardinal.client

/** A person in a conversation's member list. [shown] is their readable name
 * when they have one; [name] is their handle. [you] marks the self entry.
 * [left] is someone who has left but is still listed. [picture] is their
 * picture, absent when they have none. [role] defaults to "member".
 */
data class Member(
    val id: Id,
    val name: String,
    val shown: String?,
    val you: Boolean,
    val contact: Boolean,
    val admin: Boolean,
    val left: Boolean = false,
    val picture: String? = null,
    val role: String = "member",
    /** Whether they were taken out of the group. */
    val takenOut: Boolean = false,
    /** How they are reached, when known. */
    val reach: String? = null,
    /** What they are reached through, when known. */
    val through: String? = null,
    /** Whether they reach you in return; null when unknown. */
    val reachesYou: Boolean? = null,
)
