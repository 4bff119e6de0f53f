package network.cardinal.client

import network.cardinal.client.wire.Records

/** The always-on devices the recovery sheet names: the hosts that keep your account. */
fun alwaysOnFrom(sheet: Records.Replies.RecoverySheet): List<AlwaysOn> =
    sheet.hosts.map { AlwaysOn(it.name, Id(it.key)) }

/**
 * The devices of [now] not among those [seen] before. With nothing seen yet (the first look),
 * every device is taken as seen, and none is new.
 */
fun newAlwaysOn(seen: Set<Id>?, now: List<AlwaysOn>): List<AlwaysOn> =
    if (seen == null) emptyList() else now.filter { it.key !in seen }
