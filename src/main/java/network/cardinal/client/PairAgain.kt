package network.cardinal.client

/** A person to pair with again: the name they are known by and their key. */
data class PairAgain(val name: String, val key: Id)
