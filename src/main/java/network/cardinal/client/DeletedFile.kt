package network.cardinal.client

/** A deleted file or folder. */
data class DeletedFile(val id: Id, val name: String, val folder: Boolean = false, val time: Long? = null, val by: String? = null, val mine: Boolean = false, val size: Long? = null)
