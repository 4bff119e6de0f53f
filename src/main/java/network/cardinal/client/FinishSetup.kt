package network.cardinal.client

import network.cardinal.client.wire.Asks

/**
 * Sends the two answers with the trimmed account name and the phone's name.
 */
suspend fun finishSetup(first: String, second: String, model: AppModel, name: String) {
    // The answers keep their order, first then second; only the name is trimmed.
    model.service.ask(Asks.SetupFinish(name.trim(), listOf(first, second), model.phoneName()))
}
