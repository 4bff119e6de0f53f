package network.cardinal.client

import network.cardinal.client.wire.Asks

/** Create a folder where you stand, over RPC. */
internal suspend fun AppModel.newFolder(name: String) {
    // Blank names send nothing; others are trimmed before joining the path.
    if (name.isNotBlank()) service.ask(Asks.Mkdir(joined(path, name.trim())))
}
