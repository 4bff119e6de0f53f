package network.cardinal.client

import network.cardinal.client.wire.Args

/**
 * Sends [req] to the service.
 */
suspend fun heedWrong(model: AppModel, req: Args<*>) {
    // The reply is dropped; any error from ask reaches the caller.
    model.service.ask(req)
}
