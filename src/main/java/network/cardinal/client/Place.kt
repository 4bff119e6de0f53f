/*
 * Describes a place in the files view by a kind string with an optional person, name and group. It
 * turns these into the conversation the place belongs to, a who-has-it phrase and a folder
 * heading.
 */
package network.cardinal.client

import network.cardinal.client.wire.Records

/** What a relative path in the files view is. */
data class Place(
    val kind: String = "",
    val who: Id? = null,
    val name: String? = null,
    val group: Id? = null,
) {
    /**
     * Kind is matched by exact string, so any other kind is neither shared nor category.
     */
    val shared: Boolean get() = kind == "shared"
    val category: Boolean get() = kind == "category"

    /** The conversation behind a shared place: the group's when there is one, else the person's. */
    val conversation: ConversationId?
        get() = group?.let { ConversationId.of(it) } ?: who?.let { ConversationId.with(it) }

    /** Who has it, in plain words. */
    val with: String?
        get() = when {
            !shared -> null
            group != null -> name?.let { "everyone in $it" }
            else -> name
        }

    /** What a folder is called, and what it is, in a line of its own. */
    fun heading(path: String): Pair<String, String> {
        // The tail is the text after the last slash, or null when the path ends in a slash or has
        // none at all; "Groups/Team" gives "Team".
        val tail = path.substringAfterLast('/').ifEmpty { null }
        return when {
            tail == null -> "Files" to "Your Cardinal folder, the same on every device you own"
            // A path of exactly "Groups" has no slash, so its tail is the whole path, "Groups".
            category && path == "Groups" -> tail to "A folder for each group you're in"
            category -> tail to "A folder for each person you know, shared with them"
            // When name is null, the folder's own tail stands in for whom it is shared with.
            shared && group != null -> tail to "Shared with everyone in ${name ?: tail}"
            shared -> tail to "Shared with ${name ?: tail}: you both see what is here"
            else -> tail to path
        }
    }
}

/** The place a listing is of. A listing that names none is a place of your own. */
fun placeFrom(p: Records.Place?): Place =
    if (p == null) Place() else Place(p.kind, p.who?.let(::Id), p.name, p.group?.let(::Id))
