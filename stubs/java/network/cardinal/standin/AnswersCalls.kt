/*
 * Part of the stand-in for Cardinal's service, for running the app on a host: a plain stand-in,
 * not a rebuild of the network node. See stubs/README.md.
 */
package network.cardinal.standin

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.RandomAccessFile
import java.util.concurrent.ConcurrentHashMap
import network.cardinal.client.Base
import network.cardinal.client.Record
import network.cardinal.client.VIDEO_FORMAT
import network.cardinal.client.VIDEO_FORMAT_BYTES
import org.newsclub.net.unix.AFUNIXSocket

/**
 * Calls between stand-ins. A call is one file in the shared folder, `calls/<id>`, that every
 * stand-in on it reads and changes: who placed it, the group it is in, and each person's part in
 * it (calling, ringing, live, or how it ended for them). A change is posted to the others' devices
 * as `{"kind": "call"}`, which only makes them tell their app that something changed.
 *
 * The media of a live call go from stand-in to stand-in through sockets in the shared folder,
 * `media/<device>`: what the app sends on its `call-media` stream goes to the other live devices
 * (in a group marked `from` this device, its voice), and what comes in goes to the app.
 */
internal fun callsAnswers(standIn: StandIn): Map<String, (Fields) -> Fields> {
    val calls = Calls(standIn)
    standIn.streams["call-media"] = { input, out -> calls.media(input, out) }
    return mapOf(
        "call" to { _ -> calls.now() },
        "call-start" to { a -> calls.start(a) },
        "call-answer" to { a -> calls.answer(a) },
        "call-end" to { _ -> calls.end() },
    )
}

/** One call as the shared folder keeps it. Kept as plain values, like every shared post. */
private typealias CallFile = HashMap<String, Any?>

private class Calls(private val standIn: StandIn) {
    private val state get() = standIn.state
    private val shared get() = standIn.shared
    private val me get() = hex(state.identity ?: throw Refused(1, "set up this device first"))

    // ---- the shared call files ----

    @Suppress("UNCHECKED_CAST")
    private fun parts(c: CallFile) = c["parts"] as HashMap<String, String>

    @Suppress("UNCHECKED_CAST")
    private fun devices(c: CallFile) = c["devices"] as HashMap<String, ByteArray>

    @Suppress("UNCHECKED_CAST")
    private fun names(c: CallFile) = c["names"] as HashMap<String, String>

    @Suppress("UNCHECKED_CAST")
    private fun cameras(c: CallFile) = c["cameras"] as HashMap<String, Boolean>

    @Suppress("UNCHECKED_CAST")
    private fun all(): List<CallFile> = File(shared.root, "calls").listFiles { f -> !f.name.startsWith(".") && !f.name.endsWith(".lock") }
        .orEmpty().mapNotNull { shared.get("calls", it.name) as? CallFile }
        .sortedBy { it["started"] as Long }

    /** The newest call this person is on, whether or not it is still going for them. */
    private fun latest(): CallFile? = all().lastOrNull { parts(it).containsKey(me) }

    /** The call this person is on now. */
    private fun current(): CallFile? = latest()?.takeIf { parts(it)[me] in GOING }

    /**
     * Changes the call [id] under a lock, so stand-ins changing it at once (in other processes, or
     * in this one) do not undo each other, and tells the others on it.
     */
    private fun change(id: String, how: (CallFile) -> Unit): CallFile = synchronized(LOCK) {
        File(shared.root, "calls").mkdirs()
        RandomAccessFile(File(File(shared.root, "calls"), "$id.lock"), "rw").channel.use { ch ->
            ch.lock().use {
                @Suppress("UNCHECKED_CAST")
                val c = shared.get("calls", id) as? CallFile ?: throw Refused(1, "no such call")
                how(c)
                shared.put("calls", id, c)
                tell(c)
                c
            }
        }
    }

    /** Tells everyone on [c] but this device that it changed; this device's app hears it too. */
    private fun tell(c: CallFile) {
        for (who in parts(c).keys) shared.postTo(unhex(who), mapOf("kind" to "call"), except = state.deviceKey)
        standIn.changed()
    }

    // ---- requests ----

    /** The call now, or the one that ended last. */
    fun now(): Fields {
        val c = latest() ?: return emptyMap()
        val mine = parts(c)[me]!!
        if (mine !in GOING) return mapOf("ended" to ended(c, mine))
        val group = c["group"] as? ByteArray
        val caller = c["caller"] as String
        val others = parts(c).keys.filter { it != me }
        val live = parts(c).filterValues { it == "live" }.keys
        val who = if (group == null) others.first() else caller
        val name = when {
            group != null -> state.groups[hex(group)]?.name ?: c["name"] as String
            else -> state.contacts[who]?.name ?: names(c)[who] ?: "?"
        }
        return mapOf("call" to mapOf(
            "id" to unhex(c["id"] as String), "group" to group, "name" to name, "state" to mine,
            "who" to unhex(who), "people" to live.size.toLong(),
            "seconds" to (c["live_at"] as? Long)?.let { (System.currentTimeMillis() - it) / 1000 },
            "offered" to if (VIDEO_FORMAT in c["offered"] as List<*>) listOf(VIDEO_FORMAT_BYTES) else null,
            "they_take" to if (others.any { VIDEO_FORMAT in taking(c, it) }) listOf(VIDEO_FORMAT_BYTES) else emptyList(),
            "camera" to if (group == null) cameras(c)[who] == true else null,
            "voices" to if (group == null) null else live.filter { it != me }.map { voice(c, it) },
            "caller" to if (group == null) null else member(caller, names(c)[caller] ?: "?", "admin"),
            "for_call" to if (group == null) null else state.groups[hex(group)]?.forCall,
            "joins" to false,
        ))
    }

    @Suppress("UNCHECKED_CAST")
    private fun taking(c: CallFile, who: String): List<String> =
        (c["taking"] as HashMap<String, ArrayList<String>>)[who].orEmpty()

    private fun voice(c: CallFile, who: String): Fields = mapOf(
        "contact" to state.contacts.containsKey(who), "identity" to unhex(who),
        "name" to (state.contacts[who]?.name ?: names(c)[who] ?: ""), "voice" to devices(c)[who],
        "you" to (who == me), "camera" to (cameras(c)[who] == true),
    )

    private fun member(who: String, name: String, role: String): Fields = mapOf(
        "contact" to state.contacts.containsKey(who), "id" to unhex(who), "introduce" to true, "left" to false,
        "name" to (state.contacts[who]?.name ?: name), "role" to role, "you" to (who == me),
    )

    private fun ended(c: CallFile, how: String): Fields {
        val group = c["group"] as? ByteArray
        val caller = c["caller"] as String
        val who = if (group == null) parts(c).keys.first { it != me } else caller
        return mapOf(
            "group" to group, "how" to how, "id" to unhex(c["id"] as String),
            "name" to (group?.let { state.groups[hex(it)]?.name } ?: state.contacts[who]?.name ?: names(c)[who] ?: "?"),
            "who" to unhex(who), "at" to c["ended_at"] as? Long,
        )
    }

    /**
     * Places a call to a person, or to a group: a group's call going on already is joined, and
     * [ring] rings those in it again.
     */
    fun start(a: Fields): Fields {
        val identity = me
        val names = (a["format_names"] as? List<*>).orEmpty().map { it.toString() }
        val group = (a["group"] as? ByteArray)?.let { state.groups[hex(it)] ?: throw Refused(1, "no such group") }
        val ring = (a["ring"] as? List<*>)?.mapNotNull { (it as? ByteArray)?.let(::hex) }
        current()?.let { c ->
            // Only a group call under way can be joined or rung into; another call is ended first.
            if (group == null || (c["group"] as? ByteArray)?.contentEquals(group.id) != true) throw Refused(1, "you are on a call")
            change(c["id"] as String) {
                parts(it)[identity] = "live"
                devices(it)[identity] = state.deviceKey
                ring?.forEach { r -> if (parts(it)[r] !in GOING) parts(it)[r] = "ringing" }
            }
            return emptyMap()
        }
        group?.let { g ->
            all().lastOrNull { c -> (c["group"] as? ByteArray)?.contentEquals(g.id) == true && parts(c).containsValue("live") }
                ?.let { c ->
                    change(c["id"] as String) {
                        parts(it)[identity] = "live"
                        devices(it)[identity] = state.deviceKey
                        ring?.forEach { r -> if (parts(it)[r] !in GOING) parts(it)[r] = "ringing" }
                        if (it["live_at"] == null) it["live_at"] = System.currentTimeMillis()
                    }
                    return emptyMap()
                }
        }
        val callees = group?.members?.map { hex(it.identity) }?.filter { it != identity }
            ?: listOf(hex(state.contactOf(a["who"]).identity))
        val id = hex(randomBytes(16))
        val c = CallFile()
        c["id"] = id
        c["group"] = group?.id
        c["name"] = group?.name ?: state.name
        c["caller"] = identity
        c["started"] = System.currentTimeMillis()
        // A group call is live for whoever starts it; a call to one person waits for them.
        c["parts"] = HashMap(callees.associateWith { "ringing" } + (identity to if (group == null) "calling" else "live"))
        c["devices"] = hashMapOf(identity to state.deviceKey)
        c["names"] = HashMap((group?.members?.associate { hex(it.identity) to it.name } ?: emptyMap()) + (identity to state.name))
        c["cameras"] = HashMap<String, Boolean>()
        c["offered"] = ArrayList(names)
        c["taking"] = hashMapOf(identity to ArrayList(names))
        if (group != null) c["live_at"] = System.currentTimeMillis()
        synchronized(LOCK) { shared.put("calls", id, c) }
        tell(c)
        return emptyMap()
    }

    /** Answers the call ringing here, or, on a live call, says again which formats are taken. */
    fun answer(a: Fields): Fields {
        val identity = me
        val c = current() ?: throw Refused(1, "no call to answer")
        val names = (a["format_names"] as? List<*>)?.map { it.toString() }
        change(c["id"] as String) {
            names?.let { n -> @Suppress("UNCHECKED_CAST") (it["taking"] as HashMap<String, ArrayList<String>>)[identity] = ArrayList(n) }
            if (parts(it)[identity] == "ringing") {
                parts(it)[identity] = "live"
                devices(it)[identity] = state.deviceKey
                // A call to one person goes live for the caller too once answered.
                parts(it).entries.filter { e -> e.value == "calling" }.forEach { e -> e.setValue("live") }
                if (it["live_at"] == null) it["live_at"] = System.currentTimeMillis()
            }
        }
        return emptyMap()
    }

    /**
     * Ends this person's part in the call: a ring declined, a call called off, a call hung up or
     * left. A call between two ends for both; a group call ends once nobody is left on it.
     */
    fun end(): Fields {
        val identity = me
        val c = current() ?: return emptyMap()
        change(c["id"] as String) {
            val parts = parts(it)
            val mine = parts[identity]
            val group = it["group"] != null
            if (!group) {
                val other = parts.keys.first { k -> k != identity }
                parts[identity] = when (mine) { "ringing" -> "declined"; "calling" -> "cancelled"; else -> "over" }
                parts[other] = when (mine) { "ringing" -> "they_declined"; "calling" -> "missed"; else -> "over" }
            } else {
                parts[identity] = if (mine == "ringing") "declined" else "over"
                // The last to leave ends it for those still being rung.
                if ("live" !in parts.values) parts.entries.filter { e -> e.value == "ringing" }.forEach { e -> e.setValue("missed") }
            }
            if (parts.values.none { v -> v in GOING }) it["ended_at"] = System.currentTimeMillis()
        }
        return emptyMap()
    }

    // ---- media ----

    /** Relays the app's media stream ([input], [out]) while its connection lasts. */
    fun media(input: InputStream, out: OutputStream) {
        val c = current() ?: return
        val id = c["id"] as String
        val group = c["group"] != null
        val mine = state.deviceKey
        val inbox = Unix.listen(mediaPath(mine), seq = true)
        val outgoing = ConcurrentHashMap<String, AFUNIXSocket>()
        fun toApp(bytes: ByteArray) = synchronized(out) { out.write(bytes) }
        Thread({
            while (true) {
                val s = try { inbox.accept() } catch (e: IOException) { break }
                Thread({
                    val buffer = ByteArray(StandIn.MAX_MESSAGE + 1)
                    s.use {
                        try {
                            while (true) {
                                val n = it.inputStream.read(buffer)
                                if (n < 0) break
                                toApp(buffer.copyOf(n))
                            }
                        } catch (e: IOException) {
                            // that side's call ended
                        }
                    }
                }, "standin-media-in").apply { isDaemon = true; start() }
            }
        }, "standin-media").apply { isDaemon = true; start() }
        // A group's phones send video only at the sizes they are asked for.
        if (group) runCatching { toApp(Base.encode(Record().with(0L, F_ASKED).with(1L, true).with(2L, true))) }
        var others = emptyMap<String, ByteArray>()
        var read = 0L
        val buffer = ByteArray(StandIn.MAX_MESSAGE + 1)
        try {
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                // Who else is live is read again at most once a second.
                if (System.currentTimeMillis() - read > 1000) {
                    read = System.currentTimeMillis()
                    @Suppress("UNCHECKED_CAST")
                    val now = shared.get("calls", id) as? CallFile ?: break
                    others = devices(now).filterKeys { parts(now)[it] == "live" && !devices(now)[it]!!.contentEquals(mine) }
                }
                val bytes = buffer.copyOf(n)
                val record = runCatching { Base.decodeRecord(bytes) }.getOrNull() ?: continue
                val kind = record[0L] as? Long
                if (kind == F_CAMERA) {
                    val on = record[1L] == 1L || record[1L] == true
                    runCatching { synchronized(standIn) { change(id) { cameras(it)[me] = on } } }
                    continue
                }
                var to = others.values.toList()
                if (group) {
                    if (kind == F_KEY) {
                        // A key frame is asked of the voice named, and reaches it with no sender.
                        val of = record[3L] as? ByteArray
                        to = to.filter { it.contentEquals(of) }
                        record.fields.remove(3L)
                    } else {
                        record[3L] = mine
                    }
                }
                val sent = if (group) Base.encode(record) else bytes
                for (d in to) {
                    val key = hex(d)
                    val s = outgoing[key] ?: runCatching { Unix.connect(mediaPath(d), seq = true) }.getOrNull()
                        ?.also { outgoing[key] = it } ?: continue
                    try {
                        s.outputStream.write(sent)
                    } catch (e: IOException) {
                        outgoing.remove(key)
                        runCatching { s.close() }
                    }
                }
            }
        } catch (e: IOException) {
            // the app closed its stream
        } finally {
            runCatching { inbox.close() }
            Unix.forget(mediaPath(mine))
            outgoing.values.forEach { runCatching { it.close() } }
        }
    }

    private fun mediaPath(device: ByteArray) = File(File(shared.root, "media").also { it.mkdirs() }, hex(device)).path

    companion object {
        /** A person's part in a call while it goes on; any other is how it ended for them. */
        val GOING = setOf("calling", "ringing", "live")

        /** Call media message numbers (Descs.java F_*). */
        const val F_ASKED = 5L
        const val F_KEY = 6L
        const val F_CAMERA = 7L

        /** Stand-ins in one process change a call one at a time; a file lock keeps other processes out. */
        val LOCK = Any()
    }
}
