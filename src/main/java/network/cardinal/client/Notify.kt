package network.cardinal.client

import network.cardinal.client.wire.Records

/**
 * Working out what the notifications say, kept away from the parts of the app that show them,
 * so the rules about what reaches the screen can be read and tested without Android underneath.
 *
 * Only the messages that are genuinely waiting are counted: the last unread ones that others
 * wrote. A message of our own never counts against us.
 */

const val MISSED_CALL = "Missed call"
const val NEW_MESSAGE = "New message"

/** The longest tail of messages a single notice carries. */
const val NOTICE_LINES = 8

const val QUIET_MESSAGES = "Quiet message notifications"
const val QUIET_MESSAGES_WHY =
    "New messages are shown without sound, vibration or a banner, and do not turn the screen on."

/**
 * A message with no words and no attachments gets empty text.
 */
fun saidFrom(m: Records.Message): Said = Said(
    id = Id(m.id),
    mine = m.mine,
    // a message with no words is described by its attachments
    text = m.text.ifBlank {
        // Only the first attachment is named, with a count of the rest. An image first among three
        // gives "Photo and 2 more".
        m.attachments.firstOrNull()
            ?.let { if (it.type.startsWith("image/")) "Photo" else it.name }
            .orEmpty() +
            if (m.attachments.size > 1) " and ${m.attachments.size - 1} more" else ""
    },
    time = m.time,
    from = if (m.mine) null else m.from,
)

/** A chat as the server names it. */
fun talkFrom(c: Records.Conversation): Talk = Talk(
    id = ConversationId.with(Id(c.id)),
    name = c.name,
    unread = c.unread.toInt(),
    picture = c.picture,
    // both the unread count and the last message make up what has been seen
    seen = "${c.unread}|${c.last}",
)

/** A group chat named from the group's own card, which carries no picture. */
fun groupTalkFrom(g: Records.Group): Talk = Talk(
    id = ConversationId.of(Id(g.group)),
    name = g.name,
    unread = g.unread.toInt(),
    picture = null,
    seen = "${g.unread}|${g.last}",
)

/**
 * The messages that are waiting for us: the last [unread] of those others wrote. A message we
 * wrote ourselves never counts.
 */
fun unreadOf(messages: List<Said>, unread: Int): List<Said> =
    if (unread <= 0) emptyList() else messages.filter { !it.mine }.takeLast(unread)

/** The tail of messages from the first one waiting onwards, so a notice shows the newest thread. */
fun noticeLines(messages: List<Said>, unread: Int): List<Said> {
    // Without a message from someone else among the waiting, nothing is shown, even if there are
    // unread messages of our own.
    val fresh = unreadOf(messages, unread).firstOrNull() ?: return emptyList()
    // The first waiting message is found by equality with the list's entries. Counting from it, at
    // most the newest NOTICE_LINES are kept: first waiting at 5 of 20 gives the last 8, at 15
    // gives 5.
    return messages.drop(messages.indexOf(fresh)).takeLast(NOTICE_LINES)
}

/**
 * What we are currently showing, written down so it can be compared with what should be shown.
 * Ids alone are not enough, since the lines can change without a new id appearing.
 */
fun shownAs(lines: List<Said>): List<String> = lines.map { "${it.id}:${it.text}" }

/**
 * What to do with the notice that should now be shown.
 *
 * Only a message we have not already told the user about, and that is not older than
 * [primedAt], makes the notice alert; otherwise the words are only refreshed when they differ
 * from [showing] or when [force] is set.
 */
fun decide(
    unread: Int,
    messages: List<Said>,
    notified: Set<Id>,
    primedAt: Long,
    open: Boolean = false,
    priming: Boolean = false,
    showing: List<String>? = null,
    force: Boolean = false,
): Decision {
    val waiting = unreadOf(messages, unread)
    if (waiting.isEmpty()) return Decision(Notice.Cancel, emptySet())

    // Every waiting id is returned as told, including when the notice is cancelled or left, so
    // none of them can alert later.
    val told = waiting.map { it.id }.toSet()

    // The user is already looking at it, so there is nothing worth interrupting them for.
    if (open) return Decision(Notice.Cancel, told)

    val lines = noticeLines(messages, unread)
    // A message with no time is never older than primedAt, so it counts as fresh.
    val fresh = waiting.filter { it.id !in notified && (it.time ?: Long.MAX_VALUE) >= primedAt }

    // Order matters. Priming never shows, even with fresh messages. With nothing on screen
    // (showing null), only a fresh message posts a notice, and a quiet refresh never does.
    val show = when {
        priming -> Notice.Leave
        fresh.isNotEmpty() -> Notice.Show(lines, alert = true)
        showing == null -> Notice.Leave
        force || showing != shownAs(lines) -> Notice.Show(lines, alert = false)
        else -> Notice.Leave
    }
    return Decision(show, told)
}

/** One missed call's line in the list of them. */
fun missedCallLine(name: String): String = "Missed call from $name"

/**
 * One missed ring's line. In a group it names the caller when known and not us, and otherwise
 * the group.
 */
fun missedRingLine(call: Records.Call, shown: String): String = if (call.group == null) {
    missedCallLine(shown)
} else {
    // A caller with an empty name, or one marked as us, falls back to naming the group.
    val who = call.caller?.takeUnless { it.you }?.name?.ifEmpty { null }
    if (who != null) "Missed group call from $who" else "Missed group call in $shown"
}

/**
 * The title and preview for the notice that says a clip was copied on another device: the first
 * non-blank line, cut to 80 characters, with an ellipsis when anything was left out.
 */
fun clipTold(from: String, text: String): Pair<String, String> {
    // "hello\n\nworld" gives "hello…", since later lines are left out. Blank text gives an empty
    // preview with no ellipsis.
    val lines = text.lines().map { it.trim() }.filter { it.isNotEmpty() }
    val first = lines.firstOrNull().orEmpty()
    var preview = first.take(80)
    if (first.length > 80 || lines.size > 1) preview += "…"
    return "Copied on $from" to preview
}

/**
 * The clip copied on another device, as its source and text, when it differs from [told];
 * null when there is nothing new.
 */
fun clipIsNews(
    clip: Records.Replies.Clip?,
    told: Pair<String, String>?,
): Pair<String, String>? {
    if (clip == null || clip.text == null) return null
    // Only a clip marked here = false is news; null counts the same as here.
    if (clip.here != false) return null
    // A missing source becomes the empty string, so it compares with what was told.
    val now = (clip.from ?: "") to clip.text
    return if (now != told) now else null
}

/**
 * Whether a call has been taken or turned away by one of our own devices, rather than ended from
 * the far end.
 */
fun takenElsewhere(id: Id, endedId: Id?, how: String?): Boolean =
    endedId == id &&
        (how == "answered_elsewhere" || how == "declined_elsewhere" || how == "declined")

/** The notification channel messages are posted on. */
fun messagesChannel(quiet: Boolean): String = if (quiet) "messages-quiet" else "messages-alert"

/** Whether a notice should turn the screen on: an alert, not quiet, with the screen off. */
fun wakesScreen(alert: Boolean, quiet: Boolean, interactive: Boolean): Boolean =
    alert && !quiet && !interactive
