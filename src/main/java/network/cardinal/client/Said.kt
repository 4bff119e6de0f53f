/*
 * one message: id, own-or-not flag, text, optional time and sender.
 */
package network.cardinal.client

data class Said(val id: Id, val mine: Boolean, val text: String, val time: Long?, val from: String? = null)
