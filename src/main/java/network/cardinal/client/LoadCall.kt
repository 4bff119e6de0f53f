package network.cardinal.client

import kotlinx.coroutines.delay

/** Reloads the model every second for as long as it runs. */
suspend fun loadCall(model: AppModel) {
    // This never returns by itself; only cancellation, during delay, ends it.
    while (true) {
        // The first reload comes a full second after the start.
        delay(1000L)
        model.load()
    }
}
