package network.cardinal.client

/// One voice in the call's current sitting, named the way the shelf names it.
data class CallVoice(val name: String, val picture: String?, val contact: Boolean, val you: Boolean) {

    /// What the shelf puts in the eye. A nameless voice that is you reads as
    /// "You, on another device"; any other nameless voice reads as empty.
    val shown: String
        get() = if (name.isEmpty()) (if (you) "You, on another device" else "") else name
}
