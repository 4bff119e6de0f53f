package network.cardinal.client

import kotlinx.coroutines.delay

/** Reloads a little after [ms], if the screen still shows the guardians. */
suspend fun loadGuardians(ms: Long, model: AppModel) {
    // Adds 200 ms of margin; e.g. ms = 800 waits 1000 ms.
    delay(ms + 200)
    if (showsGuardians(model.screen)) model.load()
}
