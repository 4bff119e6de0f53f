package network.cardinal.client

import network.cardinal.client.wire.Asks

/// Starts recovery with the given code, trimmed.
suspend fun AppModel.tryCode(code: String?) {
    // A null code is sent as null, and the reply is ignored.
    service.ask(Asks.RecoverStart(code?.trim()))
}
