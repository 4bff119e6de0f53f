/*
 * Carries a missed call's conversation, title, and a picture that may be null.
 */
package network.cardinal.client

data class MissedCall(val conversation: ConversationId, val title: String, val picture: String?)
