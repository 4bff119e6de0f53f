/*
 * Value record for a last call: a how string, a nullable at, and a name that may be left out.
 */
package network.cardinal.client

data class LastCall(val how: String, val at: Long?, val name: String = "")
