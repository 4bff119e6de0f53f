/*
 * Holds a group Id with a name and a member count.
 */
package network.cardinal.client

data class Rejoin(val group: Id, val name: String, val members: Int)
