package network.cardinal.client

import network.cardinal.client.wire.Asks

/** Rename where you stand, over RPC. */
internal suspend fun AppModel.renameFile(to: String, name: String) {
    // Blank or unchanged names send nothing; the new name is trimmed.
    if (to.isNotBlank() && to.trim() != name) {
        service.ask(Asks.Move(joined(path, name), joined(path, to.trim())))
    }
}
