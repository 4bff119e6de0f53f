package network.cardinal.client

/**
 * One named space an app question refers to.
 */
data class AppSpace(
    val name: String,
    val space: Id,
)
