/*
 * Holds a text, an integer count and a mine flag, compared by value.
 */
package network.cardinal.client

data class Reactions(val text: String, val count: Int, val mine: Boolean)
