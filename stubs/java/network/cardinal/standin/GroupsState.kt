/*
 * Part of the stand-in for Cardinal's service, for running the app on a host: a plain stand-in,
 * not a rebuild of the network node. See stubs/README.md.
 */
package network.cardinal.standin

import java.io.File
import java.io.Serializable

/**
 * What one stand-in keeps of groups beyond [State], in the file `standin.groups` in its directory:
 * whether this device lends its reach to each group, the groups it left (to rejoin), the last
 * move of each group it has seen, and what it wrote that waits to be sent again.
 */
class GroupsState : Serializable {
    /** Whether this device lends its reach to the group, by group (hex); absent: not said. */
    val reach = HashMap<String, Boolean>()
    /** The groups this one left, as they were, by group (hex). */
    val left = LinkedHashMap<String, Group>()
    /** The number of the last move seen, by group (hex). */
    val movesSeen = HashMap<String, Long>()
    /** How many things written wait to be sent again, by group (hex). */
    val heldBack = HashMap<String, Long>()

    fun write(dir: File) = writeWhole(this, dir, FILE)

    companion object {
        private const val serialVersionUID = 1L
        const val FILE = "standin.groups"

        fun read(dir: File): GroupsState = readWhole(dir, FILE) ?: GroupsState()
    }
}
