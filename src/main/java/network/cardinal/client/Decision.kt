package network.cardinal.client

/** A [Notice] together with the set of ids that were notified. */
data class Decision(val notice: Notice, val notified: Set<Id>)
