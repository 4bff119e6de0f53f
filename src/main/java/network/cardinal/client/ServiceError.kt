package network.cardinal.client

/**
 * A failed service call, with the server's typed status intact.
 */
open class ServiceError(
    message: String,
    val status: Long = 1,
    val at: Long? = null,
    val id: Id? = null,
) : Exception(message)
