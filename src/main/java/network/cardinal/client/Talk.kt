package network.cardinal.client

// A conversation: who you speak with, and how much of it is unread.
data class Talk(
    val id: ConversationId,
    val name: String,           // the name it is titled
    val unread: Int,
    val picture: String?,
    val seen: String,
)
