package network.cardinal.client

// A change of guardians asked by someone you guard: what the screen shows for it, whether their
// own devices objected, whether you can confirm it now, any caution, and its fingerprint.
data class ChangeAsked(
    val text: String,
    val objected: String?,
    val ask: Boolean,
    val caution: String?,
    val fingerprint: String?,
)
