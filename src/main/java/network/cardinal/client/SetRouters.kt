package network.cardinal.client

import network.cardinal.client.wire.Asks

/// Switches routing on or off, for this device alone when thisDevice
/// is set, and shows the routers the service reports back.
suspend fun AppModel.runSetRouters(thisDevice: Boolean, on: Boolean) {
    // The second argument goes only with the per-device ask; a reply of another type throws.
    val r = if (thisDevice) {
        service.ask(Asks.Router(on, true))
    } else {
        service.ask(Asks.Router(on))
    }
    routers = routersFrom(r)
}
