package network.cardinal.client

import network.cardinal.client.wire.Records
import java.util.Date

/**
 * The lines a ringing group call shows: who else is in it, who looks after it, and, when answering
 * joins the group, that it does and whether this phone can be reached there.
 */
fun ringLines(r: Ring): List<String> {
	// With no others the first line is just GROUP_CALL, with no trailing list.
	val lines = mutableListOf(if (r.others.isEmpty()) GROUP_CALL else "$GROUP_CALL with ${andList(r.others)}")
	if (r.admins.isNotEmpty()) lines.add("Looked after by ${andList(r.admins)}")
	if (r.joins) {
		lines.add(ANSWER_JOINS)
		// The reach line is added only when answering joins the group, matching ringAnswers, which
		// offers the sharing choices under the same two conditions.
		if (r.reach.ask) lines.add(notConnected(r.reach.who, r.reach.what))
	}
	return lines
}

/**
 * The choices offered while [r] is being rung, each with whether answering shares this phone's
 * reach; a plain answer when there is nothing to ask.
 */
fun ringAnswers(r: Ring?): List<Pair<String, Boolean?>> =
	if (r == null || !r.joins || !r.reach.ask) listOf("Answer" to null) else listOf(
		ANSWER_SHARING to true,
		ANSWER_NOT_SHARING to false,
	)

/** Title and text of the notification for a ringing group call, led by the caller when known. */
fun ringNotice(caller: String?, shown: String): Pair<String, String> =
	if (caller != null) "$caller is calling" to "$GROUP_CALL \u00b7 $shown" else shown to GROUP_CALL

/** The last call as the wire record tells it, or null when there is none. */
fun lastCallFrom(r: Records.CallEnded?) =
	r?.let { LastCall(how = it.how, at = it.at, name = it.name) }

/**
 * The call groups the service lists, those this phone is in and those offered to it, each with a
 * revision of its members: a count and the time of the last message, which a change of members
 * moves on. Each group's conversation is looked up among [direct] and then [them].
 */
fun callGroupsFrom(groups: Records.Replies.Groups, direct: List<Person>, them: List<Person>): List<Pair<CallGroup, String?>> {
	fun personOf(group: Id) = ConversationId.of(group).let { id -> (direct + them).firstOrNull { it.id == id } }
	val mine = groups.groups.filter { it.forCall == true }.map { g ->
		val group = Id(g.group)
		CallGroup(group, g.name, lastCallFrom(g.lastCall), personOf(group), role = g.role ?: "") to
			"${g.members}:${g.last?.time ?: ""}"
	}
	val offered = groups.offers.orEmpty().filter { it.forCall == true }.map { o ->
		val group = Id(o.group)
		CallGroup(group, o.name, lastCallFrom(o.lastCall), personOf(group), offerFrom(o), o.from) to "${o.members}"
	}
	return mine + offered
}

/** The call's note for someone who is not trusted: calls are only made to trusted contacts. */
fun callsOff(name: String): String = "$name is not a trusted contact, so they cannot be called."

/**
 * The reach line of a ringing group: who in it is not connected, and what of this phone's would
 * connect them if answering shares it.
 */
fun notConnected(who: List<String>, what: List<String>): String {
	val whom = if (who.isEmpty()) "Some in this group" else andList(who)
	val are = if (who.size == 1) "is" else "are"
	return if (what.isEmpty()) "$whom $are not connected." else "$whom $are not connected; sharing ${andList(what)} connects them."
}

/** What stands in for a name that is missing or blank. */
const val SOMEONE = "Someone"

/**
 * The name of a call group: this phone's own name followed by the others', cut to three names and
 * a count once there are more than four.
 */
fun callGroupName(mine: String, theirs: List<String>): String {
	val trimmed = mine.trim()
	// Only this phone's own name is trimmed and replaced by SOMEONE when blank; the others' names
	// are used as given.
	val all = listOf(if (trimmed.isEmpty()) SOMEONE else trimmed) + theirs
	// The count covers this phone's own name too, so five names in all give "A, B, C and 2
	// others", while four are all listed.
	return if (all.size > 4) "${all.take(3).joinToString(", ")} and ${all.size - 3} others"
	else all.joinToString(", ")
}

/** The name to suggest for [p]: its own suggestion when it is this phone's, otherwise its name. */
fun suggestedName(p: Person): String =
	if (p.own) p.suggested?.trim().takeIf { !it.isNullOrEmpty() } ?: SOMEONE else p.name

/**
 * The other members still in a call group, named, and cut to two names and a count once there
 * are more than three; null when there are none.
 */
fun callGroupShown(members: List<Member>): String? {
	// Members who are this phone, who have left or who were taken out are never named, so a group
	// holding only this phone gives null.
	val others = members.filter { !it.you && !it.left && !it.takenOut }.map { it.name }
	return when {
		others.isEmpty() -> null
		// Up to three others are listed in full; four give "A, B and 2 others".
		others.size <= 3 -> others.joinToString(", ")
		else -> "${others.take(2).joinToString(", ")} and ${others.size - 2} others"
	}
}

/**
 * The open, not merely offered, call group that this phone is still in and whose other members
 * are exactly [wanted]; the most recently called one when there are several.
 */
fun findCallGroup(candidates: List<Pair<CallGroup, List<Member>>>, wanted: Set<Id>): CallGroup? =
	candidates.filter { (g, members) ->
		!g.offered && g.person?.open != false && members.any { it.you && !it.left && !it.takenOut } &&
			members.filter { !it.you && !it.left && !it.takenOut }.map { it.id }.toSet() == wanted
	}.maxByOrNull { it.first.lastCall?.at ?: -1L }?.first

/** Calls with a known time first, newest first; the rest after them. */
fun callsInOrder(all: List<CallGroup>) =
	all.sortedWith(compareByDescending<CallGroup> { it.lastCall?.at != null }.thenByDescending { it.lastCall?.at ?: 0L })

/** How a call ended, in words; "Ended" for anything not known. */
fun howEnded(how: String): String = when (how) {
	"answered_elsewhere" -> "Answered on another device"
	"declined_elsewhere" -> "Declined on another device"
	"declined" -> "Declined"
	"they_declined" -> "They declined"
	"cancelled" -> "Cancelled"
	"not_answered" -> "No answer"
	"busy" -> "Busy"
	"missed" -> "Missed"
	"over" -> "Ended"
	else -> "Ended"
}

fun missedGroupCall(from: String): String = "Missed group call from $from"

/** The second line of a call group's row: the offer, or how and when its last call ended. */
fun callRowLine(g: CallGroup, shown: String, now: Date = Date()): String = when {
	// An offer is checked first, so an offered group never shows NO_CALLS_HERE or how its last
	// call ended, even when it has a last call.
	g.offered -> {
		// An unknown sender is shown as SOMEONE.
		val from = g.from ?: SOMEONE
		// A missed last call on an offer reads as a missed call from the sender rather than as
		// being added, and no time is shown.
		if (g.lastCall?.how == "missed") missedGroupCall(from) else "$from added you to $shown."
	}
	g.lastCall == null -> NO_CALLS_HERE
	else -> howEnded(g.lastCall.how) + (g.lastCall.at?.let { " \u00b7 ${whenShort(it, now)}" } ?: "")
}

/** Whether someone with [role] may add people to a group. */
fun mayAddPeople(role: String): Boolean = role == "owner" || role == "admin"

/** Who may add people to a group, for someone who may not. */
fun whoCanAdd(admins: List<String>): String =
	if (admins.isEmpty()) "Only the people who look after this group can add people."
	else "Only ${andList(admins)} can add people."

/** Whether someone with role [mine] may make a member with role [theirs] an admin. */
fun mayMakeAdmin(mine: String, theirs: String, themYou: Boolean): Boolean =
	!themYou && mayAddPeople(mine) && (theirs == "member" || theirs == "reader")

fun makeAdminTitle(who: String) = "Make $who an admin?"

/** What making someone an admin permits, said before it is done. */
fun makeAdminSays(who: String, group: String) =
	"An admin can add people to $group, and so to its calls. $who stays an admin unless the group is replaced: this cannot be taken back otherwise."

/** What leaving a call group takes with it, or null when it takes nothing. */
fun leavingCallGroupLine(messages: Boolean, files: Boolean): String? {
	// With neither messages nor files the function returns null here, and no sentence is built.
	val what = when {
		messages && files -> "Its messages and files go"
		messages -> "Its messages go"
		files -> "Its files go"
		else -> return null
	}
	return "$what with it, on all your devices."
}

/** What replacing a group does to a call under way in it. */
fun replacesLine(group: String) =
	"This replaces $group for everyone, and a call under way in it ends."

fun widenTitle() = "Start a group call?"

/** What turning a call into a group call does. */
fun widenSays(onCall: String, added: List<String>) =
	"A group call with ${andList(listOf(onCall) + added)} is started, and this call ends. Everyone, $onCall included, is rung and joins by answering."

fun addTitle(group: String) = "Add people to $group?"

/** What people added to a group get to read. */
fun addSays(added: List<String>, group: String) =
	"${andList(added)} can read what $group already holds, its messages and files. They are rung into this call."

fun addToGroupTitle(group: String) = "Add people to $group"

fun keptLine(name: String) = "$name is kept as a group."

const val CALLS_HEADING = "Calls"
const val ON_THE_CALL = "On the call"
const val NO_CALLS_HERE = "No calls on this phone"
const val NEW_GROUP_CALL = "New group call"
const val ADD_PEOPLE = "Add people"
const val WIDEN = "Start group call"
const val ADD_TO_THIS_CALL = "Add people to this call"
const val ADD_AND_RING = "Add and ring"
const val KEEP_THIS_GROUP = "Keep this group"
const val KEEP_IT = "Keep"
const val KEEP_TITLE = "Keep this group?"
const val KEEP_SAYS =
	"It is listed with groups from now on, for everyone in it, and is no longer a call's. This cannot be undone."
const val GROUP_CALL = "Group call"
const val RING = "Ring"
const val ANSWER_JOINS = "Answering adds you to this group."
const val ANSWER_SHARING = "Answer and share it"
const val ANSWER_NOT_SHARING = "Answer without sharing it"
const val MAKE_ADMIN = "Make admin"
const val REMOVE_FROM_CALLS = "Remove from calls"

const val CALL_GROUPS_API = 3
