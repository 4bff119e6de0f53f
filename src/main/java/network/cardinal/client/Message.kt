package network.cardinal.client

import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Records
import network.cardinal.client.wire.Ref

/** A message in a conversation. [mine] is true for our own; [from] its author
 * when known; [state] its delivery mark, when any. [replyTo] the message this
 * one answers. [edited] marks a correction after it was sent. [reactions] the
 * reactions on it; [files] the attachments that came with it. */
data class Message(
    val id: Id,
    val mine: Boolean,
    val text: String,
    val time: Long?,
    val state: String?,
    val replyTo: Id? = null,
    val edited: Boolean = false,
    val reactions: List<Reactions> = emptyList(),
    val files: List<Attached> = emptyList(),
    val from: String? = null,
)

/** How many messages one page of a conversation holds. */
const val MESSAGES_PAGE = 50L

/** A message as the service tells it; its attachments are numbered in the order they came. */
fun messageFrom(m: Records.Message): Message = Message(
    id = Id(m.id),
    mine = m.mine,
    text = m.text,
    time = m.time,
    state = m.state,
    replyTo = m.replyTo?.let { Id(it) },
    edited = m.edited,
    reactions = m.reactions.map { Reactions(it.text, it.count.toInt(), it.mine) },
    files = m.attachments.mapIndexed { i, a -> Attached(a.name, a.size, i, Id(m.id), a.type.orEmpty()) },
    from = m.from,
)

/**
 * The last [pages] pages of a conversation, oldest first, and whether earlier messages remain.
 * Each page is asked on its own, from before the oldest message of the page after it.
 */
suspend fun messagesBack(
    id: ConversationId,
    pages: Int,
    ask: suspend (Asks.Messages) -> Records.Replies.Messages,
): Pair<List<Message>, Boolean> {
    var all = emptyList<Message>()
    var before: Ref? = null
    var more = false
    // At least the newest page is always asked.
    repeat(pages.coerceAtLeast(1)) {
        val page = ask(Asks.Messages(id.whoRef, id.groupRef, before, MESSAGES_PAGE))
        all = page.messages.map { messageFrom(it) } + all
        more = page.more
        val next = page.next
        if (!more || next == null) return all to more
        before = Ref.Id(next)
    }
    return all to more
}

/** What saying [text] in a conversation asks: to a person, or to a group. No files are sent as none. */
fun saying(id: ConversationId, text: String, replyTo: Id? = null, files: List<String> = emptyList()): Asks.Say =
    Asks.Say(id.whoRef, text, replyTo?.ref, files.ifEmpty { null }, id.groupRef)
