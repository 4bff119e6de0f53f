package network.cardinal.client

import network.cardinal.client.wire.Args
import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Ref

/** Words, the request they make if any, and the answers that follow. */
data class Answer(val words: String, val ask: Args<*>?, val then: List<Answer> = emptyList()) {
    /** This answer when it asks something, followed by the answers that follow it and ask something. */
    val requests: List<Answer> get() = (if (ask != null) listOf(this) else emptyList()) + then.filter { it.ask != null }

    /** The group this answer is about, when it carries a reference to one. */
    val group: Id?
        get() = when (val ask = ask) {
            is Asks.GroupJoin -> ask.group
            is Asks.GroupDecline -> ask.group
            is Asks.GroupReach -> ask.group
            else -> null
        }.let { if (it is Ref.Id) Id(it.bytes) else null }
}
