package network.cardinal.client

/**
 * A reply that could not be read.
 */
class UnreadableReply(message: String) : ServiceError(message, 2L)
