/*
 * Part of the stand-in for Cardinal's service, for running the app on a host: a plain stand-in,
 * not a rebuild of the network node. See stubs/README.md.
 */
package network.cardinal.standin

import java.util.WeakHashMap

/** Each stand-in's [SettingsKept], read from its directory when first needed. */
private val kept = WeakHashMap<StandIn, SettingsKept>()

internal fun settingsOf(standIn: StandIn): SettingsKept = synchronized(kept) {
    kept.getOrPut(standIn) { SettingsKept.read(standIn.dir) }
}

/** A conversation's space id: a group's own 32 bytes, or a person's 8 filled out with zeros. */
private fun spaceOf(chat: String): String = chat.padEnd(64, '0')

/**
 * Catches up with the conversations: a message changed or taken back since it was last seen
 * leaves its old version in the space's history, unless no history is kept. True when anything
 * moved.
 */
private fun catchUp(standIn: StandIn, k: SettingsKept): Boolean {
    var moved = false
    for ((chat, messages) in standIn.state.chats) {
        val space = spaceOf(chat)
        val before = k.seen[space] ?: HashMap()
        val now = HashMap(messages.associate { hex(it.id) to it.text.toByteArray().size.toLong() })
        for ((id, bytes) in before) {
            if (now[id] == bytes) continue
            moved = true
            if (k.keep == "none") continue
            k.history[space] = (k.history[space] ?: 0L) + bytes
            k.historyObjects[space] = (k.historyObjects[space] ?: 0L) + 1
        }
        for ((id, bytes) in now) {
            if (before[id] == bytes) continue
            moved = true
            k.log[space] = (k.log[space] ?: 0L) + bytes
        }
        k.seen[space] = now
    }
    return moved
}

private fun networkOf(k: SettingsKept): Fields = mapOf(
    "answered" to k.networkAnswered, "ask" to !k.networkAnswered, "known" to true, "mine" to k.networkMine,
    "name" to (k.networkName ?: "Stand-in network"), "router" to if (k.routersOn) "stand-in router" else null,
    "routers" to k.routersOn,
)

private fun routerOf(k: SettingsKept): Fields = mapOf(
    "everywhere" to (k.routersOn && !k.routersThisDevice), "named" to emptyList<String>(), "network" to networkOf(k),
    "on" to k.routersOn, "this_device" to k.routersThisDevice,
)

private fun bluetoothOf(standIn: StandIn, k: SettingsKept): Fields =
    mapOf("available" to true, "mode" to k.bluetooth) + bridgeSaid(standIn, k.bluetooth)

/** What the status says of the settings kept here; it replaces the status's own fields of these names. */
internal fun settingsStatus(standIn: StandIn): Fields {
    val k = settingsOf(standIn)
    if (catchUp(standIn, k)) k.write(standIn.dir)
    return mapOf(
        "old" to mapOf("keep" to k.keep, "bytes" to k.history.values.sum()),
        "router" to routerOf(k), "network" to networkOf(k), "bluetooth" to bluetoothOf(standIn, k),
    )
}

/** The settings' answers: history kept, storage used, network, routers, Bluetooth, and other apps' questions and approvals. */
internal fun settingsAnswers(standIn: StandIn): Map<String, (Fields) -> Fields> {
    /** Keeps what changed and tells the app. */
    fun changed(k: SettingsKept) {
        k.write(standIn.dir)
        standIn.changed()
    }

    fun keepOld(a: Fields): Fields {
        val k = settingsOf(standIn)
        (a["keep"] as? String)?.let {
            catchUp(standIn, k)
            k.keep = it
            changed(k)
        }
        return mapOf("keep" to k.keep)
    }

    fun historyEmpty(a: Fields): Fields {
        val k = settingsOf(standIn)
        catchUp(standIn, k)
        val which = (a["space"] as? ByteArray)?.let { listOf(hex(it)) } ?: k.history.keys.toList()
        val bytes = which.sumOf { k.history.remove(it) ?: 0L }
        val objects = which.sumOf { k.historyObjects.remove(it) ?: 0L }
        changed(k)
        return mapOf("bytes" to bytes, "left" to k.history.values.sum(), "objects" to objects)
    }

    fun spaceUsage(): Fields {
        val k = settingsOf(standIn)
        if (catchUp(standIn, k)) k.write(standIn.dir)
        val spaces = standIn.state.chats.map { (chat, messages) ->
            val space = spaceOf(chat)
            mapOf(
                "full" to false, "history_bytes" to (k.history[space] ?: 0L),
                "live_bytes" to messages.sumOf { it.text.toByteArray().size.toLong() }, "log_bytes" to (k.log[space] ?: 0L),
                "name" to (standIn.state.groups[chat]?.name ?: standIn.state.contacts[chat]?.name ?: chat), "retention" to standIn.state.retention,
                "space" to unhex(space),
            )
        }
        return mapOf("spaces" to spaces)
    }

    fun network(a: Fields): Fields {
        val k = settingsOf(standIn)
        (a["mine"] as? Boolean)?.let {
            k.networkAnswered = true
            k.networkMine = it
        }
        (a["name"] as? String)?.let { k.networkName = it.ifEmpty { null } }
        if (a.isNotEmpty()) changed(k)
        return networkOf(k)
    }

    fun router(a: Fields): Fields {
        val k = settingsOf(standIn)
        (a["on"] as? Boolean)?.let {
            k.routersOn = it
            k.routersThisDevice = a["this_device"] == true
            changed(k)
        }
        return routerOf(k)
    }

    fun bluetooth(a: Fields): Fields {
        val k = settingsOf(standIn)
        (a["mode"] as? String)?.let {
            if (it !in listOf("off", "open", "always")) throw Refused(1, "no such Bluetooth mode: $it")
            k.bluetooth = it
            changed(k)
        }
        return bluetoothOf(standIn, k)
    }

    fun question(q: KeptQuestion): Fields = mapOf(
        "asks" to q.asks, "id" to q.id, "name" to q.name, "program" to q.program, "role" to q.role, "what" to q.what,
        "spaces" to q.spaces.map { (name, space) -> mapOf("name" to name, "space" to space) },
    )

    fun appAnswer(a: Fields): Fields {
        val k = settingsOf(standIn)
        val q = k.questions.firstOrNull { it.id == a["id"] } ?: throw Refused(1, "no such question")
        k.questions -= q
        if (a["yes"] == true) {
            val space = a["space"] as? ByteArray
            val named = space?.let { s -> q.spaces.firstOrNull { it.second.contentEquals(s) }?.first }
            val role = a["role"] as? String ?: q.role
            k.approvals += KeptApproval(randomBytes(16), q.name, q.program, named ?: q.asks, space,
                change = role != "reader", device = standIn.state.device)
        }
        changed(k)
        return emptyMap()
    }

    fun approval(p: KeptApproval): Fields = mapOf(
        "change" to p.change, "covers" to p.covers, "device" to p.device, "id" to p.id, "name" to p.name,
        "program" to p.program, "revoked" to p.revoked, "this_device" to (p.device == standIn.state.device), "space" to p.space,
    )

    fun approvalRevoke(a: Fields): Fields {
        val k = settingsOf(standIn)
        val id = a["id"] as? ByteArray
        val p = k.approvals.firstOrNull { it.id.contentEquals(id) } ?: throw Refused(1, "no such approval")
        p.revoked = true
        changed(k)
        return emptyMap()
    }

    return mapOf(
        "keep-old" to { a -> keepOld(a) },
        "history-empty" to { a -> historyEmpty(a) },
        "space-usage" to { _ -> spaceUsage() },
        "network" to { a -> network(a) },
        "router" to { a -> router(a) },
        "bluetooth" to { a -> bluetooth(a) },
        "app-questions" to { _ -> mapOf("questions" to settingsOf(standIn).questions.map { question(it) }) },
        "app-answer" to { a -> appAnswer(a) },
        "approvals" to { _ -> mapOf("approvals" to settingsOf(standIn).approvals.map { approval(it) }) },
        "approval-revoke" to { a -> approvalRevoke(a) },
    )
}
