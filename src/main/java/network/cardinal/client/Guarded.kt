/*
 * Plain record of seven values; only accountCopy and warning may be null.
 */
package network.cardinal.client

data class Guarded(
    val name: String,
    val line: String,
    val accountCopy: String?,
    val recoveries: List<Helping>,
    val warning: String?,
    val never: List<String>,
    val changes: List<ChangeAsked>,
)
