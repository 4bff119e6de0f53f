/*
 * Holds a name with from and to strings, compared by value.
 */
package network.cardinal.client

data class RoleChange(val name: String, val from: String, val to: String)
