package network.cardinal.client

import network.cardinal.client.wire.Records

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

/** A member as the service lists them; owners and admins look after the group. */
fun memberFrom(m: Records.Member): Member = Member(
    id = Id(m.id),
    name = m.name,
    shown = m.shown,
    you = m.you,
    contact = m.contact,
    admin = m.role == "owner" || m.role == "admin",
    left = m.left,
    picture = m.picture,
    role = m.role,
    takenOut = m.takenOut == true,
    reach = m.reach,
    through = m.through,
    reachesYou = m.reachesYou,
)

/** The members listed under the group: everyone but those who left, who get [leftLine]. */
fun membersShown(all: List<Member>): List<Member> = all.filter { !it.left }

/** Who has left the group, other than you; null when no one. */
fun leftLine(all: List<Member>): String? {
    val who = all.filter { it.left && !it.you }
    return if (who.isEmpty()) null
    else "Left the group: ${who.joinToString(", ") { it.name }}"
}
