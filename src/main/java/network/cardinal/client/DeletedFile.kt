package network.cardinal.client

import network.cardinal.client.wire.Records

/** A deleted file or folder. */
data class DeletedFile(val id: Id, val name: String, val folder: Boolean = false, val time: Long? = null, val by: String? = null, val mine: Boolean = false, val size: Long? = null)

/** A deleted file as the service lists it. */
fun deletedFrom(d: Records.DeletedFile): DeletedFile =
    DeletedFile(Id(d.id), d.name, d.folder, d.time, d.by, d.mine == true, d.size)
