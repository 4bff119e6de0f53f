/*
 * Pairs a text with a warning flag, compared by value.
 */
package network.cardinal.client

data class Recovered(val text: String, val warning: Boolean)
