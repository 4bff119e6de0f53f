package network.cardinal.client

/** One thing in a conversation, in the order it reads: a hosting card, or a message. */
sealed interface ChatItem {
    data class Card(val c: HostCard) : ChatItem

    data class Said(val m: Message) : ChatItem
}
