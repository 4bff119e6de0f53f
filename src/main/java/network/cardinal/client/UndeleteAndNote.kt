package network.cardinal.client

import network.cardinal.client.wire.Asks

/// Brings a deleted file back and returns a note naming the path it
/// came back to. The ID goes along only when undeleteNeedsId says the
/// name alone is not enough.
suspend fun AppModel.undeleteAndNote(folder: String, d: DeletedFile, listed: List<DeletedFile>): String {
    val at = joined(folder, d.name)
    val id = if (undeleteNeedsId(listed, d.name)) d.id.ref else null
    // A reply of another type throws here instead of returning a note.
    val u = service.ask(Asks.Undelete(at, id))
    // The note names the path from the reply, not the requested one.
    return undeletedNote(d.name, u.path)
}

/// Whether [name] alone picks out one of the files listed: when
/// several were deleted under that name, the ID says which.
fun undeleteNeedsId(listed: List<DeletedFile>, name: String): Boolean =
    listed.count { it.name == name } > 1

/// The note for a file brought back to [path], naming it as it came
/// back when that is not the name it had, and the folder it is in.
fun undeletedNote(name: String, path: String): String {
    val back = path.substringAfterLast('/')
    // An empty folder reads as "your files", as in the note for a move.
    val folder = path.substringBeforeLast('/', "").substringAfterLast('/').ifEmpty { "your files" }
    return if (back == name) "Restored $name in $folder" else "Restored $name as $back in $folder"
}
