/*
 * Moves a file into a folder over the service under its own name, then posts a note saying where
 * it went.
 */
package network.cardinal.client

import network.cardinal.client.wire.Asks

/** Move [from] into [folder], keeping its name. */
internal suspend fun AppModel.moveFileTo(from: String, folder: String) {
    val name = from.substringAfterLast('/')
    service.ask(Asks.Move(from, joined(folder, name)))
    // An empty folder path, or one ending in '/', is shown as "your files".
    setNote("Moved $name to ${folder.substringAfterLast('/').ifEmpty { "your files" }}")
}
