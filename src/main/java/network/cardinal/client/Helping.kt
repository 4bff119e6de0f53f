package network.cardinal.client

// Someone being helped: their fingerprint, what the screen shows for them, and the act in hand.
data class Helping(
    val fingerprint: String,
    val back: String?,
    val shows: String,
    val state: String,
    val objected: String?,
    val act: Heed?,
    val caution: String?,
)
