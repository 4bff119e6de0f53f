/*
 * Part of the stand-in for Cardinal's service, for running the app on a host: a plain stand-in,
 * not a rebuild of the network node. See stubs/README.md.
 */
package network.cardinal.standin

import network.cardinal.client.wire.MessageDesc
import network.cardinal.client.wire.Records
import network.cardinal.client.wire.Request

/** A request the stand-in turns down, with the status and reason the app gets. */
class Refused(val status: Long, why: String) : Exception(why)

/**
 * The answers to the app's requests, by request name, computed from the stand-in's [State]: what
 * is said is listed, what is put is there. Replies name their fields as the layouts do; whatever
 * is left out is sent empty (or not at all, when optional). Requests not listed here are answered
 * "unknown command", as the daemon words it.
 */
class Answers(private val standIn: StandIn) {
    private val state get() = standIn.state
    private val shared get() = standIn.shared

    fun answer(request: Request<*>, args: Fields): ByteArray = synchronized(standIn) {
        val answer = answers[request.name] ?: run {
            standIn.say("unknown command: ${request.name}")
            return Layouts.error(3, "unknown command: ${request.name}")
        }
        try {
            Layouts.reply(request.reply, answer(args))
        } catch (e: Refused) {
            Layouts.error(e.status, e.message ?: "failed")
        } catch (e: RuntimeException) {
            Layouts.error(1, "${request.name}: $e")
        }
    }

    private val answers: Map<String, (Fields) -> Fields> = mapOf<String, (Fields) -> Fields>(
        "hello" to { _ -> mapOf("api" to 3L, "version" to Records.MIN_SERVICE) },
        "status" to { _ -> status() },
        "me" to { a -> me(a) },
        "setup-begin" to { _ -> setupBegin() },
        "setup-finish" to { a -> setupFinish(a) },
        "pair-show" to { a -> pairShow(a) },
        "pair-status" to { _ -> pairStatus() },
        "pair-type" to { a -> pairType(a) },
        "devices" to { _ -> mapOf("devices" to devices()) },
        "conversations" to { _ -> mapOf("conversations" to conversations()) },
        "contacts" to { _ -> mapOf("contacts" to state.contacts.values.filter { !it.refused }.map { contact(it) }) },
        "edit-message" to { a -> edit(a) { it.text = a["text"] as? String ?: it.text; it.edited = true } },
        "delete-message" to { a -> deleteMessage(a) },
        "react" to { a -> edit(a) { m -> react(m, a["text"] as? String ?: "") } },
        "mark-read" to { a -> markRead(a) },
        "read-markers" to { a -> readMarkers(a) },
        "invitations" to { _ -> mapOf("invitations" to state.invitations.values.map { invitation(it) }) },
        "retention" to { a -> retention(a) },
        "network-changed" to { _ -> mapOf("checking" to 0L) },
        "wake" to { _ -> mapOf("checking" to 0L) },
    ) + areaAnswers()

    /** Each area's answers, in files of their own; an answer here stands beside the ones above. */
    private fun areaAnswers(): Map<String, (Fields) -> Fields> = listOf<Map<String, (Fields) -> Fields>>(
        // AREA ANSWERS (one line each: `<area>Answers(standIn),`)
        callsAnswers(standIn),
        guardiansAnswers(standIn),
        chatsAnswers(standIn),
        groupsAnswers(standIn),
        filesAnswers(standIn),
        settingsAnswers(standIn),
    ).fold(emptyMap()) { all, area -> all + area }

    // ---- this device and its person ----

    private val started = System.currentTimeMillis()

    private fun status(): Fields {
        val s = state
        return mapOf(
            "identity" to s.identity,
            "identity_id" to s.identityId,
            "name" to s.name,
            "home" to standIn.dir.path,
            "listen" to standIn.socket,
            "devices" to devices(),
            "pairing" to if (s.pairing == "idle") null else pairing(),
            "retention" to s.retention,
            "read_markers" to s.readMarkers,
            "uptime_s" to (System.currentTimeMillis() - started) / 1000,
            "bluetooth" to mapOf("mode" to "off"),
            "old" to mapOf("keep" to "all"),
            "files_ready" to (s.identity != null),
            "copies" to copies(standIn).ifEmpty { null },
        ) + settingsStatus(standIn)
    }

    private fun devices(): List<Fields> =
        listOf(mapOf("key" to state.deviceKey, "name" to state.device, "online" to true, "power" to state.power, "this" to true)) +
            state.devices.map { mapOf("key" to it.key, "name" to it.name, "online" to shared.isOnline(hex(it.key)), "power" to it.power, "this" to false) }

    private fun me(a: Fields): Fields {
        (a["name"] as? String)?.let {
            state.name = it
            state.nameSet = true
            standIn.registered()
            standIn.changed()
        }
        return mapOf("name" to state.name, "set" to state.nameSet)
    }

    private fun setupBegin(): Fields {
        val words = List(24) { WORDS[randomInt(WORDS.size)] }
        val first = randomInt(24)
        val second = (first + 1 + randomInt(23)) % 24
        state.words = words
        state.ask = listOf(first, second).sorted().map { it.toLong() }
        state.write(standIn.dir)
        return mapOf("ask" to state.ask, "words" to words)
    }

    private fun setupFinish(a: Fields): Fields {
        if (state.identity != null) throw Refused(1, "this device is set up already")
        val words = state.words ?: throw Refused(1, "begin the setup first")
        val answers = (a["answers"] as? List<*>).orEmpty().map { it.toString().trim().lowercase() }
        val asked = state.ask.orEmpty().map { it.toInt() }
        val right = answers.size == asked.size && asked.indices.all { i -> answers[i] == words[asked[i]] }
        if (!right) throw Refused(5, "those are not the words asked for")
        state.identity = randomBytes(8)
        state.identityId = randomBytes(32)
        state.name = (a["name"] as? String).orEmpty()
        state.nameSet = state.name.isNotEmpty()
        state.device = (a["device"] as? String).orEmpty()
        standIn.registered()
        standIn.changed()
        return mapOf("device" to state.device, "name" to state.name)
    }

    private fun pairing(): Fields = mapOf(
        "state" to state.pairing, "code" to state.pairingCode, "admin" to state.pairingAdmin,
        "power" to if (state.pairing == "joined") state.power else null,
    )

    private fun pairShow(a: Fields): Fields {
        if (state.identity != null) throw Refused(1, "this device is set up already")
        val code = "%03d-%03d".format(randomInt(1000), randomInt(1000))
        state.device = (a["device"] as? String).orEmpty()
        state.pairing = "showing"
        state.pairingCode = code
        shared.put("pairings", code, mapOf("device" to hex(state.deviceKey), "name" to state.device))
        standIn.changed()
        return mapOf("addrs" to emptyList<Any>(), "code" to code)
    }

    private fun pairStatus(): Fields = pairing()

    private fun pairType(a: Fields): Fields {
        val identity = state.identity ?: throw Refused(1, "set up this device first")
        val code = (a["code"] as? String)?.trim().orEmpty()
        val there = shared.get("pairings", code) ?: throw Refused(1, "no device is showing $code")
        shared.drop("pairings", code)
        val device = there["device"] as String
        val name = there["name"] as? String ?: ""
        val power = if (a["admin"] == true) "admin" else "device"
        state.devices += OtherDevice(unhex(device), name, power)
        shared.post(device, mapOf(
            "kind" to "paired", "identity" to identity, "identity_id" to state.identityId, "name" to state.name,
            "admin" to state.device, "power" to power, "by" to state.deviceKey,
            "contacts" to ArrayList(state.contacts.values.map { arrayListOf(it.identity, it.name, it.suggested) }),
        ))
        standIn.changed()
        return mapOf("name" to name)
    }

    private fun retention(a: Fields): Fields {
        (a["mode"] as? String)?.let { state.retention = it; standIn.changed() }
        return mapOf("retention" to state.retention)
    }

    private fun readMarkers(a: Fields): Fields {
        (a["on"] as? Boolean)?.let { state.readMarkers = it; standIn.changed() }
        return mapOf("on" to state.readMarkers)
    }

    // ---- people ----

    private fun contact(c: Contact): Fields = mapOf(
        "category" to c.category, "identity" to c.identity, "introductions" to true,
        "met" to mapOf("how" to c.how), "name" to c.name, "own" to true, "picture" to c.picture,
        "refused" to c.refused, "suggested" to c.suggested, "trusted" to c.trusted,
    )

    private fun last(key: String): Fields? = state.chats[key]?.lastOrNull()?.let {
        mapOf("from" to it.from, "mine" to it.mine, "text" to it.text, "time" to it.time)
    }

    private fun conversations(): List<Fields> = state.contacts.values.filter { !it.refused }.map { c ->
        val key = hex(c.identity)
        mapOf(
            "id" to c.identity, "introductions" to true, "last" to last(key), "name" to c.name, "own" to true,
            "picture" to c.picture, "reach" to emptyMap<String, Any?>(), "suggested" to c.suggested,
            "trusted" to c.trusted, "unread" to (state.unread[key] ?: 0L),
            "connected" to shared.devicesOf(c.identity).any(shared::isOnline),
        )
    }

    // ---- invitations: the code leads, through the shared folder, to whoever made it ----

    private fun invitation(i: Invitation): Fields = mapOf(
        "cancelled" to i.cancelled, "id" to i.id, "made" to i.made, "name" to i.name, "outstanding" to (i.used == 0L && !i.cancelled),
        "used" to i.used, "uses" to 1L, "hosts_only" to i.hostsOnly, "meant_for" to i.meantFor,
    )

    // ---- groups ----

    // ---- messages: kept per conversation, and left in the shared folder for the others ----

    private fun find(a: Fields): Said {
        val id = a["id"] as? ByteArray ?: throw Refused(1, "say which message")
        return state.chats[state.conversation(a)]?.firstOrNull { it.id.contentEquals(id) } ?: throw Refused(1, "no such message")
    }

    /** Changes a message here, and tells everyone who got it what it now is: its text, and what this person reacted. */
    private fun edit(a: Fields, change: (Said) -> Unit): Fields {
        val m = find(a)
        change(m)
        standIn.tell(state.conversation(a), mapOf("kind" to "change", "id" to m.id, "text" to m.text, "edited" to m.edited,
            "reacted" to ArrayList(m.reactions.filterValues { "me" in it }.keys)))
        standIn.changed()
        return emptyMap()
    }

    private fun react(m: Said, text: String) {
        val who = m.reactions.getOrPut(text) { LinkedHashSet() }
        if (!who.remove("me")) who += "me"
        if (who.isEmpty()) m.reactions.remove(text)
    }

    private fun deleteMessage(a: Fields): Fields {
        val m = find(a)
        state.chats[state.conversation(a)]?.remove(m)
        standIn.tell(state.conversation(a), mapOf("kind" to "change", "id" to m.id, "gone" to true))
        standIn.changed()
        return emptyMap()
    }

    private fun markRead(a: Fields): Fields {
        val key = state.conversation(a)
        val had = state.unread.remove(key) ?: 0L
        if (had > 0) standIn.changed()
        return mapOf("kept" to false, "marked" to (had > 0))
    }

    // ---- what other stand-ins left for this one ----

    @Suppress("UNCHECKED_CAST")
    fun arrived(post: Map<String, Any?>) {
        when (post["kind"]) {
            "accepted" -> {
                val identity = post["identity"] as ByteArray
                val code = post["code"] as? String
                val invitation = code?.let { state.invitations[it] }
                invitation?.let { it.used++ }
                code?.let { shared.drop("invitations", it) }
                val suggested = post["name"] as? String
                val name = invitation?.name?.ifEmpty { null } ?: suggested ?: "?"
                state.contacts[hex(identity)] = Contact(identity, name, suggested)
                standIn.event(Layouts.constant("E_NEW_CONTACT") as MessageDesc<*>, mapOf(
                    "identity" to identity, "name" to name, "suggested" to suggested, "meant_for" to invitation?.meantFor,
                ))
            }
            "message", "change" -> {
                val from = post["from"] as ByteArray
                val mine = post["mine"] == true
                val group = post["group"] as? ByteArray
                val key = when {
                    group != null -> hex(group)
                    mine -> hex(post["to"] as? ByteArray ?: return)
                    else -> hex(from)
                }
                if (post["kind"] == "change") return changeArrived(key, post, if (mine) "me" else hex(from))
                if (group == null && !mine && !state.contacts.containsKey(key)) return // not someone this one knows
                val name = if (mine) null else state.contacts[hex(from)]?.name ?: post["name"] as? String
                state.chat(key) += Said(post["id"] as ByteArray, post["text"] as String, mine, name, post["time"] as Long,
                    replyTo = post["reply_to"] as? ByteArray, attachments = (post["attachments"] as? List<*>).orEmpty().map { it.toString() },
                    state = if (mine) "sent" else null)
                if (!mine) state.unread[key] = (state.unread[key] ?: 0L) + 1
            }
            "group" -> {
                val id = post["group"] as ByteArray
                val members = (post["members"] as List<List<Any?>>).map { Member(it[0] as ByteArray, it[1] as String, it[2] as String) }
                val g = state.groups.getOrPut(hex(id)) { Group(id, post["name"] as String, ArrayList()) }
                g.name = post["name"] as String
                g.forCall = post["for_call"] == true
                g.members.clear()
                g.members += members
            }
            "paired" -> {
                if (state.pairing != "showing") return
                state.identity = post["identity"] as ByteArray
                state.identityId = post["identity_id"] as? ByteArray
                state.name = post["name"] as String
                state.nameSet = true
                state.power = post["power"] as String
                state.pairing = "joined"
                state.pairingAdmin = post["admin"] as? String
                state.devices += OtherDevice(post["by"] as ByteArray, post["admin"] as? String ?: "", "admin")
                for (c in post["contacts"] as List<List<Any?>>) {
                    val identity = c[0] as ByteArray
                    state.contacts[hex(identity)] = Contact(identity, c[1] as String, c[2] as? String)
                }
                state.pairingCode?.let { shared.drop("pairings", it) }
                standIn.registered()
            }
        }
    }

    /** A message someone changed: taken back, or its text and what [who] reacted to it as they now are. */
    private fun changeArrived(key: String, post: Map<String, Any?>, who: String) {
        val chat = state.chats[key] ?: return
        val m = chat.firstOrNull { it.id.contentEquals(post["id"] as ByteArray) } ?: return
        if (post["gone"] == true) { chat.remove(m); return }
        m.text = post["text"] as String
        m.edited = post["edited"] == true
        val reacted = post["reacted"] as List<*>
        for (text in m.reactions.keys + reacted.map { it as String }) {
            val by = m.reactions.getOrPut(text) { LinkedHashSet() }
            if (text in reacted) by += who else by -= who
            if (by.isEmpty()) m.reactions.remove(text)
        }
    }

    companion object {
        /** Words for the setup's recovery words. */
        private val WORDS = listOf(
            "apple", "brick", "cloud", "delta", "ember", "flint", "grove", "harbor", "island", "jolly",
            "kettle", "lemon", "maple", "nectar", "orbit", "pepper", "quartz", "river", "saddle", "timber",
            "umber", "velvet", "willow", "yonder", "zephyr", "anchor", "basil", "cedar", "dune", "fable",
        )
    }
}
