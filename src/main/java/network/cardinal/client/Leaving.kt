package network.cardinal.client

import network.cardinal.client.wire.Records

const val GROUPS_YOU_LEFT = "Groups you left"

const val LEAVE_ANYWAY = "Leave anyway"

const val REJOIN = "Rejoin"

/** Turn the wire's leave reply into the ask the screen shows. */
fun leaveAskFrom(r: Records.Replies.GroupLeaving, fallbackName: String): LeaveAsk = LeaveAsk(
    group = Id(r.group),
    name = r.name.ifEmpty { fallbackName },
    admins = r.admins,
    chooseAdmin = r.chooseAdmin,
    relayedFor = r.relayedFor.map { RelayedFor(it.a, Id(it.aId), it.b, Id(it.bId)) },
    holds = null,
)

/** "Who looks after <group>?" */
fun whoLooksAfter(group: String): String = "Who looks after $group?"

fun whoLooksAfterWhy(group: String): String =
    "You own $group. Once you leave, nobody in it can add anyone, you included. " +
        "Whoever you choose becomes its admin."

/** The warning for relayed device pairs. Null when the list is empty. */
fun relayedLine(pairs: List<RelayedFor>, group: String): String? {
    if (pairs.isEmpty()) return null
    // For pairs (A,B) and (C,D) this gives "A and B, and between C and D".
    val between = pairs.joinToString(", and between ") { "${it.a} and ${it.b}" }
    // Singular wording for exactly one pair, plural wording for two or more.
    val neither = if (pairs.size == 1) "neither has" else "none of them has"
    val they = if (pairs.size == 1) "They may not reach each other"
               else "Some may not reach each other"
    return "Your devices have been passing messages between $between, and $neither " +
        "shared an always-on device with $group. $they once you leave."
}

/** The members who could be chosen to look after the group: never you, never someone already out. */
fun mayLookAfter(members: List<Member>): List<Member> =
    members.filter { !it.you && !it.left && !it.takenOut }

/** The words shown about how a member is reached. */
fun reachWords(m: Member): String? {
    // No words for you or members who left. An unknown reach value also yields null.
    if (m.you || m.left) return null
    val reach = m.reach ?: return null
    val way = when (reach) {
        "contact" -> "Reached directly"
        "through" -> "Reached through ${m.through ?: "someone in the group"}"
        "host" -> "Reached through their always-on device"
        "none" -> "Not reachable: nobody in the group connects you"
        else -> return null
    }
    // The one-way note is left off when the member can't be reached at all.
    return if (m.reachesYou == false && reach != "none") "$way; they can't reach you" else way
}

/** A line for each remaining member with no route in one direction or the other. */
fun noRouteLines(members: List<Member>, group: String): List<String> =
    members.filter { !it.you && !it.left && !it.takenOut }.mapNotNull { m ->
        when {
            // This is checked first, so a member unreachable both ways gets only this line.
            m.reach == "none" ->
                "You can't reach ${m.name} right now: nobody in ${group} connects you."
            m.reachesYou == false ->
                "${m.name} can't reach you right now: nobody in ${group} connects you."
            else -> null
        }
    }

fun rejoinFrom(r: Records.Rejoin): Rejoin = Rejoin(Id(r.group), r.name, r.members.toInt())
