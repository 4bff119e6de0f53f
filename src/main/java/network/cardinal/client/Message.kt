package network.cardinal.client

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
