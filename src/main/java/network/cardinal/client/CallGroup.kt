/*
 * Describes a call group; whether it is offered and its ConversationId are both derived from its
 * fields.
 */
package network.cardinal.client

data class CallGroup(
    val group: Id,
    val stored: String,
    val lastCall: LastCall?,
    val person: Person? = null,
    val offer: Waiting? = null,
    val from: String? = null,
    val role: String = "",
) {
    val offered get() = offer != null

    val id: ConversationId get() = ConversationId.of(group)
}
