package network.cardinal.client

/** An invitation code as shown, with its heading and text. */
data class ShownInvitation(val heading: String, val says: String, val code: String)
