/*
 * Holds two strings, a and b, each paired with its own Id.
 */
package network.cardinal.client

data class RelayedFor(val a: String, val aId: Id, val b: String, val bId: Id)
