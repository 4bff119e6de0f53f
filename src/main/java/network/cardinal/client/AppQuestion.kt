package network.cardinal.client

/**
 * A question an app handed over to ask.
 */
data class AppQuestion(
    val id: Long,
    val name: String,
    val program: String,
    val asks: String,
    val what: String,
    val role: String? = null,
    val spaces: List<AppSpace> = emptyList(),
)
