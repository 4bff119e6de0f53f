/*
 * Members taken out and role changes, both empty by default.
 */
package network.cardinal.client

data class GroupChange(
    val takenOut: List<String> = emptyList(),
    val roles: List<RoleChange> = emptyList(),
) {
    fun isEmpty(): Boolean = takenOut.isEmpty() && roles.isEmpty()
}
