package network.cardinal.client

import network.cardinal.client.wire.Records

/** What this phone believes about the network it is on. */
data class Network(
    val known: Boolean = false,
    val router: String? = null,
    val name: String? = null,
    val answered: Boolean = false,
    val mine: Boolean = false,
    val ask: Boolean = false,
    val routers: Boolean = false,
) {
    val line: String
        get() = when {
            // An unknown network always gives this line, whatever name, mine or answered hold.
            !known -> "This phone cannot tell which network it is on, so it never asks a router."
            else -> {
                // A blank name falls back to a generic description.
                val which = name?.trim()?.takeIf { it.isNotEmpty() } ?: "The network this phone is on"
                // [mine] is checked before [answered], so a network marked yours reads as yours
                // whatever [answered] says.
                when {
                    mine -> "$which is yours."
                    answered -> "$which is not yours."
                    else -> "$which: you have not said whether it is yours."
                }
            }
        }
}

/** The network as the status reports it; an answer not given counts as not answered. */
fun networkFrom(n: Records.Network): Network = Network(
    known = n.known,
    router = n.router,
    name = n.name,
    answered = n.answered == true,
    mine = n.mine,
    ask = n.ask,
    routers = n.routers,
)
