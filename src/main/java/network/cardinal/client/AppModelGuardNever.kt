package network.cardinal.client

import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Ref

/** File the contact's key under Never. */
internal suspend fun AppModel.guardNever(who: String, fingerprint: String) {
    // The contact goes as a typed reference, the key by fingerprint.
    service.ask(Asks.GuardingNever(Ref.Typed(who), fingerprint))
}
