package network.cardinal.client.wire

import network.cardinal.client.Malformed

/** Value doesn't have the shape the declared type says. */
class NotAsDeclared(why: String) : Malformed(why)
