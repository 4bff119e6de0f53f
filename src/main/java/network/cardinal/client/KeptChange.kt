/*
 * Plain data class bundling a target id, group name, move and undo state.
 */
package network.cardinal.client

data class KeptChange(
    val to: Id,
    val group: String,
    val moved: Moved,
    val undo: String,
    val canUndo: Boolean,
    val undone: Boolean,
)
