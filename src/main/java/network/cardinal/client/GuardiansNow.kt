/*
 * Every field defaults to empty or zero, so it needs no arguments.
 */
package network.cardinal.client

data class GuardiansNow(
    val asked: List<String> = emptyList(),
    val ready: List<String> = emptyList(),
    val names: List<String> = emptyList(),
    val guardians: Long = 0,
    val wait: String = "",
)
