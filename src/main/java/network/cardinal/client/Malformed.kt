/*
 * An open IOException carrying the given why text as its message, so more specific errors can
 * extend it.
 */
package network.cardinal.client

import java.io.IOException

open class Malformed(why: String) : IOException(why)
