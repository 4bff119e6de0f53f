package network.cardinal.client

import network.cardinal.client.wire.Records
import java.util.Date

/**
 * Words for how a group moves on: that it ended or moved, changes that did not
 * stand, roles, and the changes kept for you from devices you lost.
 */

const val CHANGE_ROLE = "Change"
const val CHANGE_ROLE_ITEM = "Change role\u2026"
const val KEPT_CHANGES_HEADING =
    "These changes were confirmed by your old devices before you lost them. Undo any you don't recognise."
const val KEPT_DISMISS = "Dismiss"
const val KEPT_UNDO = "Undo"
const val KEPT_UNDONE = "Undone."
const val LOWER_ROLE_SAYS =
    "A lower role moves the group on, as taking someone out does: everyone's devices follow by themselves, and the group carries on as it was."
const val MOVED_SEEN = "OK"
const val POST_AGAIN = "Send again"
const val TAKE_OUT = "Take out"
const val TAKE_OUT_ITEM = "Take out of the group\u2026"

fun changeFrom(c: Records.GroupChange): GroupChange =
    GroupChange(
        takenOut = c.takenOut,
        roles = c.roles.map { RoleChange(it.name, it.from, it.to) },
    )

/**
 * A missing or empty author becomes "Its owner", which movedLine compares against; an empty device
 * becomes null, so moveDone says "Another of your devices".
 */
private fun movedFrom(c: Records.GroupChange) = Moved(
    by = (c.by ?: "").ifEmpty { "Its owner" },
    at = c.at,
    change = changeFrom(c),
    device = c.device?.ifEmpty { null },
)

/**
 * A move to confirm that names no group is dropped from toConfirm.
 */
fun movesFrom(g: Records.Group): Moves =
    Moves(
        was = g.was?.let { Id(it) },
        ended = g.ended?.ifEmpty { null },
        heldBack = g.heldBack,
        notPosted = g.notPosted,
        moved = g.moved?.let { movedFrom(it) },
        didNotStand = g.didNotStand.map { Id(it) },
        didNotStandChanges = g.didNotStandChanges.map { changeFrom(it) },
        confirm = g.confirm?.map { Id(it) } ?: emptyList(),
        toConfirm = g.toConfirm?.mapNotNull { c ->
            c.group?.let { MoveToConfirm(Id(it), c.to?.let { t -> Id(t) }, movedFrom(c)) }
        } ?: emptyList(),
    )

/** `1 thing` or `2 things`. */
fun things(n: Long): String = if (n == 1L) "1 thing" else "$n things"

/**
 * Owner and admin get fixed articles; any other role reads through roleName, so an unknown one
 * becomes "a member".
 */
fun aRole(role: String): String = when (role) {
    "owner" -> "the owner"
    "admin" -> "an admin"
    else -> "a ${roleName(role).lowercase()}"
}

/** What one change did, as clauses to join into a sentence. */
private fun clauses(c: GroupChange): List<String> {
    // "You" is lowercased inside the sentence, and "was" is used only for a single person other
    // than you, so "you were taken out".
    val out = if (c.takenOut.isEmpty()) emptyList() else {
        val names = c.takenOut.map { if (it == "You") "you" else it }
        listOf(
            andList(names) + " " +
                (if (c.takenOut.size == 1 && c.takenOut.first() != "You") "was" else "were") +
                " taken out of it",
        )
    }
    val roles = c.roles.map {
        if (it.name == "You") "you are now ${aRole(it.to)}"
        else "${it.name} is now ${aRole(it.to)}"
    }
    return out + roles
}

/** What was done, as participles: `taking ... out`, `making ...`. */
private fun doings(c: GroupChange): List<String> =
    c.takenOut.map { "taking $it out" } + c.roles.map { "making ${it.name} ${aRole(it.to)}" }

/**
 * The line reporting that this group moved on, or asking to confirm a move;
 * null when there is nothing to say.
 */
fun movedLine(group: String, m: Moves): String? {
    // The checks run in this order so that a move waiting to be confirmed is asked about even when
    // you made it yourself; only after that are your own moves left unreported.
    val moved = m.moved ?: return null
    if (!m.open) return null
    if (m.toConfirm.isNotEmpty()) return confirmMovesLine(group, m.toConfirm)
    if (m.confirm.isNotEmpty()) return confirmMoveLine(group, moved)
    // A move you made on this device needs no report to you.
    if (moved.by == "You") return null
    val what = clauses(moved.change).takeIf { it.isNotEmpty() }?.let { andList(it) }
        ?: "its owner took someone out of it, or changed what someone may do there"
    return "${moved.by} moved $group on: $what. It carries on here with what it had."
}

/** Asks to confirm one move made on another of your devices. */
fun confirmMoveLine(group: String, moved: Moved): String =
    "${moveDone(group, moved)} OK?"

/** More than one, as one line. */
fun confirmMovesLine(group: String, moves: List<MoveToConfirm>): String =
    moves.asReversed().joinToString(" ") { moveDone(group, it.moved) } + " OK?"

/** The groups the confirm line speaks for. */
fun movesShown(m: Moves): List<Id> =
    m.toConfirm.map { it.left }.ifEmpty { m.confirm }

private fun moveDone(group: String, moved: Moved): String {
    // A device name like "Someone's tablet" becomes "Your tablet"; a name without one word and "'s
    // " in front is used whole.
    val who =
        if (moved.device != null) "Your ${Regex("^\\S+'s (.+)$").find(moved.device)?.groupValues?.get(1) ?: moved.device}"
        else "Another of your devices"
    val c = moved.change
    val removal = c.takenOut.takeIf { it.isNotEmpty() }?.let {
        "removed ${andList(it.map { n -> if (n == "You") "you" else n })} from $group"
    }
    val rs = c.roles.map {
        "made ${(if (it.name == "You") "you" else it.name)} ${aRole(it.to)}"
    }
    // With nothing listed, the move is simply reported; roles alone get "in $group" because the
    // removal clause already names the group.
    val did = when {
        removal == null && rs.isEmpty() -> "moved $group on"
        removal == null -> "${andList(rs)} in $group"
        else -> andList(listOfNotNull(removal) + rs)
    }
    return "$who $did."
}

/** The line saying the group has ended. */
fun endedLine(group: String, m: Moves): String? {
    // Trailing dots are trimmed so each sentence below ends with exactly one.
    val why = m.ended?.trim()?.trimEnd('.') ?: return null
    // A reason starting "Update to " is its own sentence, so the group name and "has ended" are
    // left out.
    return if (updateToFollow(why)) {
        "$why. Until then, what was written here stays, to read."
    } else {
        "$group has ended: $why. What was written here until then stays, to read. Nothing new can be written here."
    }
}

fun updateToFollow(why: String): Boolean = why.startsWith("Update to ")

/** How many things you wrote were not carried over when the group moved on. */
fun heldBackLine(group: String, m: Moves): String? {
    val n = m.heldBack
    // A count of zero or less, or a group that is not open, says nothing.
    if (n <= 0 || !m.open) return null
    val s = if (n == 1L) "was" else "were"
    return "${things(n)} you wrote $s not carried into $group when it moved on."
}

/** As [heldBackLine], for what your role no longer lets you send again. */
fun notPostedLine(group: String, m: Moves): String? {
    val n = m.notPosted
    if (n <= 0 || !m.open) return null
    val s = if (n == 1L) "was" else "were"
    val them = if (n == 1L) "it" else "them"
    return "${things(n)} you wrote $s not carried into $group when it moved on, and your role in it no longer lets you send $them again."
}

/** Your changes to who is in the group that lost to another made at the same time. */
fun didNotStandLine(group: String, m: Moves): String? {
    // The two lists need not be the same length, and either may be empty, so the count follows the
    // longer one.
    val n = maxOf(m.didNotStand.size, m.didNotStandChanges.size)
    if (n == 0) return null
    val what = if (n == 1) "A change you made" else "$n changes you made"
    val them = if (n == 1) "it" else "them"
    // The participles sit between commas right after the group name, e.g. ", taking X out and
    // making Y a reader,"; with none, the sentence reads on without them.
    val changes = m.didNotStandChanges.flatMap(::doings).takeIf { it.isNotEmpty() }?.let { ", ${andList(it)}," } ?: ""
    return "$what to who is in $group$changes did not take: another change was made at the same time, and that one stands. Look at who is in it now, and make $them again if you still want to."
}

/** The lines shown quietly in the group's conversation. */
fun quietLines(group: String, m: Moves): List<String> = listOfNotNull(
    endedLine(group, m),
    movedLine(group, m),
    didNotStandLine(group, m),
    notPostedLine(group, m),
)

/** The group a group id was moved on to, where the id itself is no longer listed. */
fun movedTo(list: List<Person>, id: ConversationId): ConversationId? =
    if (id.group && list.none { it.id == id }) list.firstOrNull { it.moves.was == id.id }?.id else null

/**
 * Any role not listed here, including an unknown one, is shown as Member.
 */
fun roleName(role: String): String = when (role) {
    "reader" -> "Reader"
    "admin" -> "Admin"
    "owner" -> "Owner"
    else -> "Member"
}

/** Who may do more, and who may do less, as a number only for the comparison. */
private fun rank(role: String): Int = when (role) {
    "reader" -> 0
    "admin" -> 2
    "owner" -> 3
    else -> 1
}

/**
 * The roles someone may be given by this reader. Never to the owner, or to one
 * taken out; empty where the only role on offer is the one they have.
 */
fun rolesOffered(mine: String, theirs: String): List<String> = when {
    // The final step empties any list whose only role is the one they already hold; an empty list
    // passes through unchanged.
    theirs == "owner" || theirs == "taken out" -> emptyList()
    mine == "owner" -> ROLES.map { it.first }
    // An admin offers only roles ranked above the person's current one: a reader is offered member
    // and admin, a member only admin, and an admin nothing.
    mine == "admin" -> ROLES.map { it.first }.filter { rank(it) > rank(theirs) }
    // A plain member has no role to give.
    else -> emptyList()
}.let { list -> if (list.all { it == theirs }) emptyList() else list }

/** Roles that may be given, lowest first: key, name, and what it allows. */
val ROLES: List<Triple<String, String, String>> = listOf(
    Triple("reader", "Reader", "Can read, and cannot write"),
    Triple("member", "Member", "Can read and write"),
    Triple("admin", "Admin", "Can also add people and rename the group"),
)

/** Only the owner takes someone out: never the owner, one already out, or themselves. */
fun mayTakeOut(mine: String, theirs: String, themYou: Boolean): Boolean =
    mine == "owner" && theirs != "owner" && theirs != "taken out" && !themYou

fun takeOutTitle(who: String, group: String) = "Take $who out of $group?"

fun takeOutSays(who: String, group: String) =
    "$group carries on without $who, for everyone else. $who keeps what they already have from it, and will not see anything new. They are told the group ended for them."

fun takenOutLine(who: String, group: String) =
    "$who is out of $group. It carries on without them."

fun roleTitle(who: String, group: String) = "$who's role in $group"

fun roleAsks(who: String, group: String) = "What may $who do in $group?"

fun roleChangedLine(who: String, role: String, group: String) =
    "$who is now ${aRole(role)} in $group."

/** What a reader is told about a group. */
fun readerLine(group: String) = "You can read $group, and not write in it."

/** A member's name, with their role unless they are a plain member. */
fun memberLabel(m: Member): String = when (m.role) {
    "reader" -> "${m.name} \u00b7 Reader"
    "admin" -> "${m.name} \u00b7 Admin"
    "owner" -> "${m.name} \u00b7 Owner"
    else -> m.name
}

/** Who has been taken out of the group, other than you; null when no one. */
fun takenOutMembersLine(all: List<Member>): String? {
    // You are left out of this list even when you have been taken out.
    val who = all.filter { it.takenOut && !it.you }
    return if (who.isEmpty()) null
    else "Taken out of the group: ${who.joinToString(", ") { it.name }}"
}

/** Your own role in an open group; empty where it is closed or you are not in it. */
fun roleIn(all: List<Member>, m: Moves): String {
    if (!m.open) return ""
    // Empty also when your own entry is marked taken out.
    return all.firstOrNull { it.you && !it.takenOut }?.role ?: ""
}

// # Kept changes

/** Changes confirmed by your old devices, as they were kept for you. */
fun keptChangesFrom(changes: List<Records.KeptChange>?): List<KeptChange> =
    changes.orEmpty().map { c ->
        KeptChange(
            Id(c.to),
            c.name.ifEmpty { "A group" },
            Moved(
                by = c.by.ifEmpty { "Its owner" },
                at = c.at,
                change = GroupChange(
                    takenOut = c.takenOut,
                    roles = c.roles.map { RoleChange(it.name, it.from, it.to) },
                ),
                device = c.device?.ifEmpty { null },
            ),
            c.undo,
            c.canUndo && c.undone == null,
            c.undone != null,
        )
    }

/** How the change played out, as a past tense of what was done, and when. */
fun keptChangeLine(k: KeptChange, now: Date = Date()): String =
    moveDone(k.group, k.moved).let { done ->
        if (k.moved.at != null) "$done ${whenSaid(k.moved.at!!, now)}." else done
    }

/** When something was done, as a sentence of its own: the day as the chat shows it, then the time. */
fun whenSaid(at: Long, now: Date = Date()): String = "${dayLabel(at, now)}, ${clockOf(at)}"
