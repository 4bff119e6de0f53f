/*
 * Holds one conversation's summary as an immutable value and derives display text from it: a name
 * line, an initial and a connection sentence, along with group and open flags read from the id and
 * moves.
 */
package network.cardinal.client

import network.cardinal.client.wire.Records

/** A conversation's summary, as the client works with it. */
data class Person(
    val name: String,
    val id: ConversationId,
    val trusted: Boolean,
    val introductions: Boolean,
    val unread: Int,
    val preview: String,
    val connected: Boolean = false,
    val relayed: Boolean = false,
    val nearby: Boolean = false,
    val members: Int = 0,
    val admin: Boolean = false,
    val lastTime: Long? = null,
    val reach: Reach = Reach(),
    val reachSaid: Boolean = false,
    val own: Boolean = true,
    /** The name they gave themselves, when it may differ from [name]. */
    val suggested: String? = null,
    val picture: String? = null,
    val moves: Moves = Moves(),
) {
    val isGroup: Boolean get() = id.group

    /** The id of the group, when this conversation is one. */
    val group: Id? get() = if (id.group) id.id else null

    val open: Boolean get() = moves.open

    /**
     * A line about the name they gave themselves: a fixed note when the contact is not ours, otherwise
     * their own name when it differs from [name], or null.
     */
    val theirNameLine: String?
        get() = when {
            // A contact that is not ours always gets this note, even when suggested is null,
            // because this check comes before the name comparison.
            !own -> "This is the name they gave themselves."
            // Only suggested is trimmed, not name: suggested " Ann " with name "Ann" gives null,
            // while name "Ann " would still show the line.
            suggested.isNullOrBlank() || suggested.trim() == name -> null
            else -> "Their name: ${suggested.trim()}"
        }

    /** The name's first letter in upper case, or "?" when the name is empty. */
    val initial: String get() = name.firstOrNull()?.uppercase() ?: "?"

    /** How this person is connected to us, in plain words. */
    val connection: String
        get() = when {
            // Connection is checked first, so relayed and nearby are only read when connected; a
            // disconnected person with relayed true still reads as not connected.
            !connected -> "Not connected right now"
            relayed -> "Connected through an always-on device"
            nearby -> "Connected nearby, on this network"
            else -> "Connected directly"
        }
}

/** A person's conversation as the service lists it. */
fun personFrom(c: Records.Conversation): Person = Person(
    name = c.name,
    id = ConversationId.with(Id(c.id)),
    trusted = c.trusted,
    introductions = c.introductions,
    unread = c.unread.toInt(),
    preview = previewOf(c.last, group = false),
    connected = c.connected,
    relayed = c.relayed,
    nearby = c.nearby,
    lastTime = c.last?.time,
    reach = reachFrom(c.reach),
    own = c.own,
    suggested = c.suggested,
    picture = c.picture,
)

/**
 * A group's conversation as the service lists it. Being in the group is trust enough to call it.
 */
fun groupFrom(g: Records.Group): Person = Person(
    name = g.name,
    id = ConversationId.of(Id(g.group)),
    trusted = true,
    introductions = g.introductions,
    unread = g.unread.toInt(),
    preview = previewOf(g.last, group = true),
    members = g.members.toInt(),
    admin = g.admin,
    lastTime = g.last?.time,
    reach = reachFrom(g.reach),
    // Whether this phone has said if it lends its reach to the group.
    reachSaid = g.reach?.set == true,
    moves = movesFrom(g),
)

/** Our role in each group that names one. */
fun groupRolesFrom(groups: Records.Replies.Groups): Map<Id, String> =
    groups.groups.mapNotNull { g -> g.role?.let { Id(g.group) to it } }.toMap()

/**
 * The last message as a conversation's row shows it: ours after "You: ", in a group after its
 * writer's name; empty when nothing was said yet.
 */
fun previewOf(last: Records.LastMessage?, group: Boolean): String = when {
    last == null -> ""
    last.mine -> "You: ${last.text}"
    group && !last.from.isNullOrEmpty() -> "${last.from}: ${last.text}"
    else -> last.text
}

/** A group's reach as its card tells it; none when it tells nothing. */
fun reachFrom(r: Records.GroupReach?): Reach = if (r == null) Reach() else Reach(
    shared = r.shared,
    ask = r.ask,
    who = r.who,
    what = r.what,
    added = r.added,
    waiting = r.waiting,
    saidNo = r.saidNo,
)

/** A contact's reach as its card tells it; none when it tells nothing. */
fun reachFrom(r: Records.ContactReach?): Reach = if (r == null) Reach() else Reach(
    shared = r.shared,
    waiting = r.waiting,
    saidNo = r.saidNo,
    named = r.named,
)
