/*
 * Holds a name with its Id key; equal when both fields match.
 */
package network.cardinal.client

data class AlwaysOn(val name: String, val key: Id)
