/*
 * Holds one conversation's summary as an immutable value and derives display text from it: a name
 * line, an initial and a connection sentence, along with group and open flags read from the id and
 * moves.
 */
package network.cardinal.client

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
