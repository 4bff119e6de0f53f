/*
 * An IOException subclass whose message may be omitted and then defaults to null.
 */
package network.cardinal.client

import java.io.IOException

class BridgeDiffers(message: String? = null) : IOException(message)
