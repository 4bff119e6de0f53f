package network.cardinal.client

data class Hostings(
    val can: List<String>,
    val all: List<Hosted>,
    val whyNot: String?,
    val devices: List<Hostable> = emptyList(),
    /** Defaults to [all] when the server sends no separate history. */
    val history: List<Hosted> = all,
) {
    /** The first entry that is yours and with [id]. */
    fun mineOf(id: Id): Hosted? = all.firstOrNull { it.mine && sameWho(it.who, id) }

    /** The first entry that is theirs and with [id]. */
    fun theirsOf(id: Id): Hosted? = all.firstOrNull { !it.mine && sameWho(it.who, id) }
}
