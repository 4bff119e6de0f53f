package network.cardinal.client

// the act in hand, whose it is, an optional caution, and the fingerprint it is asked over
data class Heeding(val act: Heed, val name: String, val caution: String?, val fingerprint: String?)
