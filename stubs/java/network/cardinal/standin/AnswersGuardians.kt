/*
 * Part of the stand-in for Cardinal's service, for running the app on a host: a plain stand-in,
 * not a rebuild of the network node. See stubs/README.md.
 */
package network.cardinal.standin

import java.io.File
import java.io.Serializable
import java.util.WeakHashMap
import network.cardinal.standin.GuardiansState.Change
import network.cardinal.standin.GuardiansState.Guarded
import network.cardinal.standin.GuardiansState.Helped
import network.cardinal.standin.GuardiansState.Hosted
import network.cardinal.standin.GuardiansState.Recovering
import network.cardinal.standin.GuardiansState.Someone

/** What the stand-in keeps of guardians, recovery and hosting, in `standin.guardians` in its directory. */
class GuardiansState : Serializable {
    // Your own guardians.
    val asked = LinkedHashMap<String, Someone>()
    val ready = LinkedHashMap<String, Someone>()
    val guardians = LinkedHashMap<String, Someone>()
    var threshold = 0L
    var delay = 0L
    var change: Change? = null
    /** Recoveries of you that your guardians told of, by fingerprint: whether you objected. */
    val ofMe = LinkedHashMap<String, Boolean>()

    // Guarding others.
    val askedMe = LinkedHashMap<String, Someone>()
    val accepted = LinkedHashMap<String, Someone>()
    val guarded = LinkedHashMap<String, Guarded>()
    val noLongerNeeded = ArrayList<Someone>()

    // Recovery on this device.
    var recovering: Recovering? = null

    // Hosting.
    val hostings = ArrayList<Hosted>()
    var hostAt: List<String>? = null

    /** Someone, by identity (8 bytes, in hex) and the name this one knows them by. */
    class Someone(val identity: String, var name: String) : Serializable

    /** A recovery of someone this one guards, as this guardian sees it. */
    class Helped(
        val fingerprint: String,
        /** The new device, in hex, that asked. */
        val device: String,
        var endorsedByMe: Boolean = false,
        var confirmedByMe: Boolean = false,
        var endorsed: Long = 0,
        var confirmed: Long = 0,
        var confirmFrom: Long? = null,
        var inEffect: Boolean = false,
        var objected: Boolean = false,
    ) : Serializable

    /** A change of guardians: asked by this one of its guardians, or asked of this one as a guardian. */
    class Change(
        val fingerprint: String,
        val names: List<String>,
        val who: List<String>,
        val threshold: Long,
        val delay: Long,
        val needed: Long,
        val confirmedBy: MutableSet<String> = HashSet(),
        var confirmedByMe: Boolean = false,
        var objected: Boolean = false,
    ) : Serializable

    /** Someone this one guards, with what their guardians are. */
    class Guarded(
        val who: Someone,
        var guardians: Long,
        var threshold: Long,
        var delay: Long,
        val recoveries: MutableList<Helped> = ArrayList(),
        val changes: MutableList<Change> = ArrayList(),
        val never: MutableList<String> = ArrayList(),
    ) : Serializable

    /** A recovery of someone else's identity, running on this (new) device. */
    class Recovering(
        val identity: ByteArray,
        val name: String,
        val fingerprint: String,
        val threshold: Long,
        val delay: Long,
        /** The guardians in touch, by identity in hex, and each one's device. */
        val inTouch: MutableMap<String, String> = LinkedHashMap(),
        val endorsed: MutableSet<String> = HashSet(),
        val confirmed: MutableSet<String> = HashSet(),
        var confirmFrom: Long? = null,
        var inEffect: Boolean = false,
    ) : Serializable

    /** One hosting arrangement, offered by this one ([mine]) or to it. */
    class Hosted(
        val who: ByteArray,
        var name: String,
        val mine: Boolean,
        var devices: List<String>,
        var envelopes: Long?,
        var relayMb: Long?,
        val offeredAt: Long,
        val after: ByteArray?,
        var accepted: Boolean = false,
        var acceptedAt: Long? = null,
        var ended: Boolean = false,
        var endedAt: Long? = null,
        var endedBy: ByteArray? = null,
        var declined: Boolean = false,
    ) : Serializable

    companion object {
        private const val serialVersionUID = 1L
        const val FILE = "standin.guardians"
    }
}

private val kept = WeakHashMap<StandIn, GuardiansState>()

/** This stand-in's guardian state, read from its file the first time. */
internal fun StandIn.guardians(): GuardiansState = kept.getOrPut(this) {
    readWhole(dir, GuardiansState.FILE) ?: GuardiansState()
}

private fun StandIn.keep() = writeWhole(guardians(), dir, GuardiansState.FILE)

/** Writes the guardian state and tells the app something changed. */
private fun StandIn.done(): Fields {
    keep()
    changed()
    return emptyMap()
}

/** Words for a recovery's fingerprint, which the new device shows and its guardians type. */
private val FINGER_WORDS = listOf(
    "amber", "bison", "candle", "dingo", "eagle", "fern", "garnet", "hazel", "ivory", "juniper",
    "koala", "lilac", "mango", "nutmeg", "otter", "pebble", "quill", "raven", "sorrel", "tulip",
)

private fun fingerprint(n: Int = 5) = List(n) { FINGER_WORDS[randomInt(FINGER_WORDS.size)] }.joinToString(" ")

/** Words typed, as compared: lower case, single spaces. */
private fun plain(words: String?) = words.orEmpty().trim().lowercase().split(Regex("\\s+")).joinToString(" ")

private fun id32(identity: ByteArray) = identity.copyOf(32)

private fun StandIn.me(): ByteArray = state.identity ?: throw Refused(1, "set up this device first")

/** The contact [who] names: a name, or identity bytes (a longer id starting with them counts too). */
private fun StandIn.someone(who: Any?): Someone {
    val c = when (who) {
        is ByteArray -> state.contacts.values.firstOrNull { hex(who.copyOf(minOf(who.size, 8))) == hex(it.identity) }
        is String -> state.contacts[who] ?: state.contacts.values.firstOrNull { it.name == who }
        else -> null
    } ?: throw Refused(1, "no such contact")
    return Someone(hex(c.identity), c.name)
}

/** The name [identity] goes by here: the contact's name, else what the post said. */
private fun StandIn.nameOf(identity: ByteArray, said: Any?): String =
    state.contacts[hex(identity)]?.name ?: said as? String ?: "?"

private fun StandIn.postFrom(kind: String, vararg more: Pair<String, Any?>): Map<String, Any?> =
    mapOf("kind" to kind, "from" to me(), "name" to state.name) + more

// ---- replies ----

private fun StandIn.guardiansReply(): Fields {
    val g = guardians()
    val now = System.currentTimeMillis()
    return mapOf(
        "asked" to g.asked.values.map { it.name },
        "ready" to g.ready.values.map { it.name },
        "names" to g.guardians.values.map { it.name },
        "guardians" to g.guardians.size.toLong(),
        "threshold" to g.threshold,
        "delay" to g.delay,
        "delay_text" to "",
        "copy_full" to emptyList<String>(),
        "frozen" to false,
        "changes" to listOfNotNull(g.change?.let { c ->
            mapOf(
                "fingerprint" to c.fingerprint, "names" to c.names, "threshold" to c.threshold, "guardians" to c.who.size.toLong(),
                "delay" to c.delay, "delay_text" to "", "confirmed" to c.confirmedBy.size.toLong(), "needed" to c.needed,
                "objected" to c.objected, "id" to c.fingerprint.toByteArray(), "waits_until_ms" to now,
                "confirm_delay" to 0L, "confirm_delay_text" to "",
            )
        }),
        "recoveries" to g.ofMe.map { (print, objected) ->
            mapOf("fingerprint" to print, "objected" to objected, "in_effect" to false, "endorsed" to 0L, "confirmed" to 0L)
        },
    )
}

private fun StandIn.guardingReply(): Fields {
    val g = guardians()
    return mapOf(
        "asked" to g.askedMe.values.map { it.name },
        "accepted" to g.accepted.values.map { it.name },
        "named_in_change" to emptyList<String>(),
        "now_ms" to System.currentTimeMillis(),
        "guarding" to g.guarded.values.map { d ->
            mapOf(
                "name" to d.who.name, "id" to id32(unhex(d.who.identity)), "persona" to id32(unhex(d.who.identity)),
                "guardians" to d.guardians, "threshold" to d.threshold, "delay" to d.delay, "delay_text" to "",
                "account_copy" to false, "helpers" to 0L, "waiting" to 0L, "never" to d.never,
                "recoveries" to d.recoveries.map { r ->
                    mapOf(
                        "fingerprint" to r.fingerprint, "endorsed" to r.endorsed, "confirmed" to r.confirmed,
                        "endorsed_by_me" to r.endorsedByMe, "confirmed_by_me" to r.confirmedByMe,
                        "confirm_from_ms" to r.confirmFrom, "pending" to (r.confirmFrom != null),
                        "in_effect" to r.inEffect, "objected" to r.objected,
                    )
                },
                "changes" to d.changes.map { c ->
                    mapOf(
                        "fingerprint" to c.fingerprint, "names" to c.names, "threshold" to c.threshold,
                        "guardians" to c.who.size.toLong(), "delay" to c.delay, "delay_text" to "",
                        "confirmed" to c.confirmedBy.size.toLong(), "needed" to c.needed, "objected" to c.objected,
                        "confirmed_by_me" to c.confirmedByMe, "id" to c.fingerprint.toByteArray(),
                        "confirm_delay" to 0L, "confirm_delay_text" to "",
                    )
                },
            )
        },
        "no_longer_needed" to g.noLongerNeeded.map { mapOf("name" to it.name, "text" to "", "id" to id32(unhex(it.identity))) },
    )
}

private fun StandIn.recoverReply(): Fields {
    val r = guardians().recovering ?: return mapOf("under_way" to false)
    return mapOf(
        "under_way" to true,
        "fingerprint" to r.fingerprint,
        "identity" to id32(r.identity),
        "guardians" to r.inTouch.size.toLong(),
        "threshold" to r.threshold,
        "asked" to r.inTouch.isNotEmpty(),
        "endorsed" to r.endorsed.size.toLong(),
        "confirmed" to r.confirmed.size.toLong(),
        "in_effect" to r.inEffect,
        "held" to if (r.inEffect) 1L else 0L,
        "kept_changes" to emptyList<Any>(),
    )
}

/** The always-on devices this one can host from: this device. */
private fun StandIn.hostable(): List<Fields> = listOf(mapOf(
    "name" to state.device.ifEmpty { "This device" }, "outside" to false,
    "sees" to "Plugged in, on a network that isn't metered.", "services" to listOf("mailbox", "relay", "rendezvous"),
))

private fun StandIn.hostingReply(): Fields = mapOf(
    "can" to listOf("mailbox", "relay"),
    "devices" to hostable(),
    "hosting" to guardians().hostings.map { h ->
        mapOf(
            "who" to id32(h.who), "name" to h.name, "mine" to h.mine, "accepted" to h.accepted, "ended" to h.ended,
            "declined" to h.declined, "devices" to h.devices, "envelopes" to h.envelopes,
            "relay_bytes" to h.relayMb?.let { it * 1_000_000 }, "sees" to seesOf(h), "serving" to emptyList<Any>(),
            "offered_at" to h.offeredAt, "accepted_at" to h.acceptedAt, "ended_at" to h.endedAt,
            "ended_by" to h.endedBy?.let { id32(it) }, "after" to h.after,
        )
    },
)

private fun seesOf(h: Hosted) =
    if (h.mine) "${h.name} sees which of your devices keep their messages."
    else "${h.name} sees when your messages wait for you, not what they say."

private fun StandIn.hosts(): List<Fields> = guardians().hostAt?.let { at ->
    listOf(mapOf("addresses" to at, "name" to state.device, "key" to id32(state.deviceKey)))
} ?: emptyList()

// ---- the answers ----

internal fun guardiansAnswers(standIn: StandIn): Map<String, (Fields) -> Fields> = with(standIn) {
    mapOf<String, (Fields) -> Fields>(
        "guardians" to { _ -> guardiansReply() },
        "guarding" to { _ -> guardingReply() },
        "guardians-ask" to { a -> guardiansAsk(a) },
        "guardians-set" to { a -> guardiansSet(a) },
        "guardians-object" to { a -> guardiansObject(a) },
        "guarding-accept" to { a -> guardingAccept(a) },
        "guarding-caution" to { a -> mapOf("caution" to "", "name" to someone(a["who"]).name) },
        "guarding-invite" to { a -> guardingInvite(a) },
        "guarding-endorse" to { a -> heed(a, confirm = false) },
        "guarding-confirm" to { a -> heed(a, confirm = true) },
        "guarding-confirm-change" to { a -> confirmChange(a) },
        "guarding-never" to { a -> never(a) },
        "recover" to { _ -> recoverReply() },
        "recover-start" to { a -> recoverStart(a) },
        "recover-invite" to { _ -> recoverInvite() },
        "recover-finish" to { a -> recoverFinish(a) },
        "recover-cancel" to { _ -> recoverCancel() },
        "recover-undo" to { _ -> mapOf("kept_changes" to emptyList<Any>()) },
        "recover-kept-seen" to { _ -> mapOf("kept_changes" to emptyList<Any>()) },
        "recover-lost-at" to { _ -> mapOf("lost_devices" to lostDevices()) },
        "recover-stop-waiting" to { _ -> mapOf("not_heard" to emptyList<String>(), "stopped" to emptyList<String>()) },
        "recovery-sheet" to { _ -> mapOf("hosts" to recoverySheet()) },
        "hosting" to { _ -> hostingReply() },
        "host" to { a -> guardians().hostAt = (a["addresses"] as? List<*>).orEmpty().map { it.toString() }; done(); mapOf("hosts" to hosts(), "warnings" to emptyList<String>()) },
        "host-off" to { _ -> guardians().hostAt = null; done(); mapOf("hosts" to hosts()) },
        "host-offer" to { a -> hostOffer(a) },
        "host-accept" to { a -> hostAccept(a) },
        "host-end" to { a -> hostEnd(a) },
        "contact-status" to { a -> contactStatus(a) },
    ).mapValues { (_, answer) -> { a: Fields -> takeMail(); answer(a) } }
}

// ---- your guardians ----

private fun StandIn.guardiansAsk(a: Fields): Fields {
    val who = someone(a["who"])
    val g = guardians()
    if (!g.ready.containsKey(who.identity)) g.asked[who.identity] = who
    leaveFor(unhex(who.identity), postFrom("guardian-ask"))
    done()
    return mapOf("name" to who.name)
}

private fun StandIn.guardiansSet(a: Fields): Fields {
    me()
    val g = guardians()
    val chosen = (a["who"] as? List<*>).orEmpty().map { w ->
        val s = someone(w)
        if (!g.ready.containsKey(s.identity) && !g.guardians.containsKey(s.identity)) {
            throw Refused(1, "${s.name} has not accepted being your guardian")
        }
        s
    }
    if (chosen.isEmpty()) throw Refused(1, "choose at least one guardian")
    val threshold = a["threshold"] as? Long ?: (chosen.size / 2 + 1).toLong()
    if (threshold < 1 || threshold > chosen.size) throw Refused(1, "choose between 1 and ${chosen.size} who must agree")
    val delay = a["delay"] as? Long ?: 86_400L
    val pending = g.guardians.isNotEmpty()
    if (pending) {
        // Your guardians now confirm the change first.
        val c = Change(fingerprint(), chosen.map { it.name }, chosen.map { it.identity }, threshold, delay, g.threshold)
        g.change = c
        for (s in g.guardians.values) {
            leaveFor(unhex(s.identity), postFrom("guardian-change", "fingerprint" to c.fingerprint,
                "names" to ArrayList(c.names), "guardians" to c.who.size.toLong(), "threshold" to threshold,
                "delay" to delay, "needed" to c.needed))
        }
    } else {
        choose(chosen, threshold, delay)
    }
    done()
    return mapOf("names" to chosen.map { it.name }, "threshold" to threshold, "delay" to delay, "delay_text" to "", "pending" to pending)
}

/** Makes [chosen] your guardians, telling them, and those left out that they are no longer needed. */
private fun StandIn.choose(chosen: List<Someone>, threshold: Long, delay: Long) {
    val g = guardians()
    val before = g.guardians.values.toList()
    g.guardians.clear()
    chosen.forEach { g.guardians[it.identity] = it; g.ready.remove(it.identity) }
    g.threshold = threshold
    g.delay = delay
    g.change = null
    for (s in chosen) {
        leaveFor(unhex(s.identity), postFrom("guardian-chosen", "guardians" to chosen.size.toLong(),
            "threshold" to threshold, "delay" to delay))
    }
    for (s in before.filter { b -> chosen.none { it.identity == b.identity } }) {
        leaveFor(unhex(s.identity), postFrom("guardian-dropped"))
    }
}

private fun StandIn.guardiansObject(a: Fields): Fields {
    val g = guardians()
    val print = a["fingerprint"] as? String ?: throw Refused(1, "say which")
    when {
        g.change?.fingerprint == print -> g.change!!.objected = true
        g.ofMe.containsKey(print) -> g.ofMe[print] = true
        else -> throw Refused(1, "nothing waits under “$print”")
    }
    for (s in g.guardians.values) leaveFor(unhex(s.identity), postFrom("guardian-objected", "fingerprint" to print))
    return done()
}

// ---- guarding others ----

private fun StandIn.guardingAccept(a: Fields): Fields {
    val who = someone(a["who"])
    val g = guardians()
    val already = g.accepted.containsKey(who.identity) || g.guarded.containsKey(who.identity)
    g.askedMe.remove(who.identity) ?: if (!already) throw Refused(1, "${who.name} did not ask you") else null
    if (!g.guarded.containsKey(who.identity)) g.accepted[who.identity] = who
    leaveFor(unhex(who.identity), postFrom("guardian-accepted"))
    done()
    return mapOf("name" to who.name, "already" to already, "persona" to id32(unhex(who.identity)))
}

private fun StandIn.guarded(who: Any?): Guarded {
    val s = someone(who)
    return guardians().guarded[s.identity] ?: throw Refused(1, "you do not guard ${s.name}")
}

private fun StandIn.guardingInvite(a: Fields): Fields {
    val d = guarded(a["who"])
    val code = List(3) { "%04d".format(randomInt(10000)) }.joinToString("-")
    shared.put("recoveries", code, mapOf(
        "identity" to unhex(d.who.identity), "name" to d.who.name, "guardian" to me(), "device" to hex(state.deviceKey),
        "threshold" to d.threshold, "delay" to d.delay,
    ))
    return mapOf("code" to code, "name" to d.who.name)
}

/** Agreeing to or confirming a recovery: the words typed must be the five the new device shows. */
private fun StandIn.heed(a: Fields, confirm: Boolean): Fields {
    val d = guarded(a["who"])
    if (a["understood"] != true) throw Refused(1, "say that you understand first")
    val r = d.recoveries.firstOrNull { plain(it.fingerprint) == plain(a["fingerprint"] as? String) }
        ?: throw Refused(1, "those are not the five words ${d.who.name}'s new device shows")
    if (confirm) {
        if (!r.endorsedByMe) throw Refused(1, "agree to it first")
        if ((r.confirmFrom ?: Long.MAX_VALUE) > System.currentTimeMillis()) throw Refused(1, "the wait is not over yet")
        r.confirmedByMe = true
    } else {
        r.endorsedByMe = true
    }
    leave(r.device, postFrom(if (confirm) "recovery-confirmed" else "recovery-endorsed", "device" to hex(state.deviceKey)))
    done()
    return guardingReply()
}

private fun StandIn.confirmChange(a: Fields): Fields {
    val d = guarded(a["who"])
    val c = d.changes.firstOrNull { it.fingerprint == a["fingerprint"] } ?: throw Refused(1, "no such change")
    c.confirmedByMe = true
    leaveFor(unhex(d.who.identity), postFrom("guardian-change-confirmed", "fingerprint" to c.fingerprint))
    done()
    return guardingReply()
}

private fun StandIn.never(a: Fields): Fields {
    val d = guarded(a["who"])
    val print = a["fingerprint"] as? String ?: throw Refused(1, "say which")
    d.recoveries.removeAll { it.fingerprint == print }
    if (print !in d.never) d.never += print
    done()
    return guardingReply()
}

// ---- recovery on a new device ----

private fun StandIn.recoverStart(a: Fields): Fields {
    val g = guardians()
    // Without a code, the recovery waits for a guardian here with this device to say whose it is (recover-invite).
    val code = (a["code"] as? String)?.trim() ?: return (g.recovering ?: Recovering(ByteArray(0), "", fingerprint(), 1L, 0L))
        .also { g.recovering = it; done() }.let { mapOf("fingerprint" to it.fingerprint, "identity" to id32(it.identity)) }
    val there = shared.get("recoveries", code) ?: throw Refused(1, "That is not a recovery invitation: $code")
    val identity = there["identity"] as ByteArray
    val r = g.recovering?.takeIf { it.identity.contentEquals(identity) }
        ?: Recovering(identity, there["name"] as String, fingerprint(), there["threshold"] as Long, there["delay"] as Long)
            .also { g.recovering = it }
    shared.drop("recoveries", code)
    leave(there["device"] as String, mapOf("kind" to "recovery-start", "identity" to identity,
        "fingerprint" to r.fingerprint, "device" to hex(state.deviceKey)))
    // The person's own devices hear of it too, so they can say it is not them.
    leaveFor(identity, mapOf("kind" to "recovery-of-me", "fingerprint" to r.fingerprint))
    done()
    return mapOf("fingerprint" to r.fingerprint, "identity" to id32(identity))
}

/**
 * The code for a guardian here with this device, kept with the invitations: a guardian who uses it
 * says whom they guard it is for ([recoveryTakenUp]), and the recovery starts here with them.
 */
private fun StandIn.recoverInvite(): Fields {
    val r = guardians().recovering
    val code = List(3) { "%04d".format(randomInt(10000)) }.joinToString("-")
    val print = r?.fingerprint ?: fingerprint()
    shared.put("invitations", code, mapOf("identity" to r?.identity, "name" to r?.name, "recovery" to print,
        "device" to hex(state.deviceKey)))
    return mapOf("code" to code, "fingerprint" to print)
}

/** A guardian takes up the code a recovering device showed ([there]), for [whom] they guard: that device is told, as by recover-start. */
internal fun StandIn.recoveryTakenUp(whom: Any?, there: Map<String, Any?>): Fields {
    val d = guarded(whom)
    val print = there["recovery"] as String
    val device = there["device"] as String
    if (print !in d.never && d.recoveries.none { it.fingerprint == print }) d.recoveries += Helped(print, device)
    leave(device, postFrom("recovery-taken-up", "identity" to unhex(d.who.identity), "who" to d.who.name,
        "fingerprint" to print, "threshold" to d.threshold, "delay" to d.delay, "device" to hex(state.deviceKey)))
    leaveFor(unhex(d.who.identity), mapOf("kind" to "recovery-of-me", "fingerprint" to print))
    done()
    return mapOf("name" to d.who.name, "recovery_of" to id32(unhex(d.who.identity)))
}

private fun StandIn.lostDevices(): List<Fields> {
    val r = guardians().recovering ?: return emptyList()
    return shared.devicesOf(r.identity).filter { it != hex(state.deviceKey) }.map { mapOf("key" to unhex(it), "set_aside" to 0L) }
}

private fun StandIn.recoverFinish(a: Fields): Fields {
    val g = guardians()
    val r = g.recovering ?: throw Refused(1, "no recovery is under way")
    if (!r.inEffect) throw Refused(1, "the recovery is not in effect yet")
    val lost = lostDevices()
    val words = List(24) { FINGER_WORDS[randomInt(FINGER_WORDS.size)] }
    state.identity = r.identity
    state.name = r.name
    state.nameSet = true
    state.words = words
    if (state.device.isEmpty()) state.device = "New device"
    for (device in r.inTouch.values) leave(device, mapOf("kind" to "recovery-done", "identity" to r.identity,
        "fingerprint" to r.fingerprint))
    g.recovering = null
    registered()
    done()
    return mapOf(
        "account" to (a["without_account"] != true), "words" to words.joinToString(" "),
        "lost_devices" to lost, "pair_again" to lost.map { mapOf("key" to it["key"]) },
    )
}

private fun StandIn.recoverCancel(): Fields {
    val g = guardians()
    val print = g.recovering?.fingerprint
    g.recovering = null
    done()
    return mapOf("fingerprint" to print)
}

private fun StandIn.recoverySheet(): List<Fields> = guardians().hostings.filter { !it.mine && it.accepted && !it.ended }.map {
    mapOf("addresses" to emptyList<String>(), "name" to it.devices.firstOrNull().orEmpty(), "key" to id32(it.who))
}

// ---- hosting ----

private fun StandIn.hostOffer(a: Fields): Fields {
    val me = me()
    val who = someone(a["who"])
    val g = guardians()
    val devices = (a["devices"] as? List<*>)?.map { it.toString() } ?: hostable().map { it["name"] as String }
    val them = unhex(who.identity)
    val live = g.hostings.lastOrNull { it.mine && !it.ended && it.who.contentEquals(them) }
    val h = live?.apply {
        this.devices = devices; envelopes = a["envelopes"] as? Long; relayMb = a["relay_mb"] as? Long
    } ?: Hosted(them, who.name, true, devices, a["envelopes"] as? Long, a["relay_mb"] as? Long,
        System.currentTimeMillis(), state.chats[who.identity]?.lastOrNull()?.id).also { g.hostings += it }
    leaveFor(them, mapOf("kind" to "host-offer", "from" to me, "name" to state.name, "devices" to ArrayList(h.devices),
        "envelopes" to h.envelopes, "relay_mb" to h.relayMb, "offered_at" to h.offeredAt, "after" to h.after))
    done()
    return mapOf("devices" to h.devices, "sees" to seesOf(h), "on" to hostable())
}

private fun StandIn.hostAccept(a: Fields): Fields {
    val who = someone(a["who"])
    val h = guardians().hostings.lastOrNull { !it.mine && !it.ended && !it.accepted && hex(it.who) == who.identity }
        ?: throw Refused(1, "${who.name} offers nothing to accept")
    h.accepted = true
    h.acceptedAt = System.currentTimeMillis()
    leaveFor(h.who, mapOf("kind" to "host-accepted", "from" to me(), "at" to h.acceptedAt))
    done()
    return mapOf("sees" to seesOf(h))
}

private fun StandIn.hostEnd(a: Fields): Fields {
    val who = someone(a["who"])
    val live = guardians().hostings.filter { !it.ended && hex(it.who) == who.identity }
    val now = System.currentTimeMillis()
    for (h in live) {
        h.ended = true
        h.endedAt = now
        h.endedBy = me()
        h.declined = !h.mine && !h.accepted
        leaveFor(h.who, mapOf("kind" to "host-ended", "from" to me(), "mine" to h.mine, "declined" to h.declined, "at" to now))
    }
    done()
    return mapOf("ended" to live.isNotEmpty())
}

private fun StandIn.contactStatus(a: Fields): Fields {
    val who = someone(a["who"])
    val c = state.contacts[who.identity]
    val hosted = guardians().hostings.any { !it.ended && it.accepted && hex(it.who) == who.identity }
    return mapOf(
        "identity" to unhex(who.identity), "name" to who.name, "suggested" to c?.suggested, "trusted" to (c?.trusted == true),
        "own" to true, "introductions" to true, "looked_for" to "", "look_every_s" to 60L,
        "devices" to shared.devicesOf(unhex(who.identity)).map { mapOf("key" to unhex(it), "online" to shared.isOnline(it), "neighbour" to hosted, "kept_in_touch" to hosted) },
    )
}

// ---- what other stand-ins left for this one ----

/**
 * The stand-ins leave each other guardian, recovery and hosting posts in a mailbox of their own in
 * the shared folder, `guardians-mail/<device>/`, with a plain post of kind "guardians" beside it so
 * that the other side's app looks again. What is in the mailbox is taken before each answer here.
 */
private fun mailbox(device: String) = "guardians-mail/$device"

/** Leaves [post] for [device], and the plain post that has its app look again. */
private fun StandIn.leave(device: String, post: Map<String, Any?>) {
    shared.put(mailbox(device), "%020d-%s".format(System.nanoTime(), hex(randomBytes(4))), post)
    shared.post(device, mapOf("kind" to "guardians"))
}

/** Leaves [post] for every device of [identity]; false when they have none. */
private fun StandIn.leaveFor(identity: ByteArray, post: Map<String, Any?>): Boolean {
    val devices = shared.devicesOf(identity)
    devices.forEach { leave(it, post) }
    return devices.isNotEmpty()
}

/** Takes what other stand-ins left in this one's mailbox, oldest first. */
private fun StandIn.takeMail() {
    val box = mailbox(hex(state.deviceKey))
    val names = File(shared.root, box).list()?.filter { !it.startsWith(".") }?.sorted() ?: return
    for (n in names) {
        val post = shared.get(box, n)
        shared.drop(box, n)
        post?.let { arrivedHere(it) }
    }
}

/** A post of kind "guardians", when Answers.arrived hands it on: what the mailbox holds is taken now. */
internal fun guardiansArrived(standIn: StandIn, post: Map<String, Any?>) {
    if (post["kind"] == "guardians") standIn.takeMail()
}

/** Takes one post of guardians, recovery or hosting that another stand-in left. */
@Suppress("UNCHECKED_CAST")
private fun StandIn.arrivedHere(post: Map<String, Any?>) {
    val g = guardians()
    val from = post["from"] as? ByteArray
    val who = from?.let { Someone(hex(it), nameOf(it, post["name"])) }
    when (post["kind"]) {
        "guardian-ask" -> if (who != null && !g.guarded.containsKey(who.identity)) g.askedMe[who.identity] = who
        "guardian-accepted" -> if (who != null) {
            g.asked.remove(who.identity)
            if (!g.guardians.containsKey(who.identity)) g.ready[who.identity] = who
        }
        "guardian-chosen" -> if (who != null) {
            g.accepted.remove(who.identity)
            val d = g.guarded.getOrPut(who.identity) { Guarded(who, 0, 0, 0) }
            d.guardians = post["guardians"] as Long
            d.threshold = post["threshold"] as Long
            d.delay = post["delay"] as Long
            d.changes.clear()
        }
        "guardian-dropped" -> if (who != null) {
            g.guarded.remove(who.identity)
            g.noLongerNeeded += who
        }
        "guardian-change" -> if (who != null) g.guarded[who.identity]?.let { d ->
            d.changes.clear()
            d.changes += Change(post["fingerprint"] as String, post["names"] as List<String>, emptyList(),
                post["threshold"] as Long, post["delay"] as Long, post["needed"] as Long)
        }
        "guardian-change-confirmed" -> if (who != null) g.change?.takeIf { it.fingerprint == post["fingerprint"] }?.let { c ->
            c.confirmedBy += who.identity
            if (c.confirmedBy.size >= c.needed) choose(c.who.zip(c.names) { id, name -> Someone(id, name) }, c.threshold, c.delay)
        }
        "guardian-objected" -> if (who != null) g.guarded[who.identity]?.let { d ->
            d.recoveries.filter { it.fingerprint == post["fingerprint"] }.forEach { it.objected = true }
            d.changes.filter { it.fingerprint == post["fingerprint"] }.forEach { it.objected = true }
        }
        "recovery-start" -> {
            val identity = post["identity"] as ByteArray
            val d = g.guarded[hex(identity)] ?: return
            val print = post["fingerprint"] as String
            if (print !in d.never && d.recoveries.none { it.fingerprint == print }) d.recoveries += Helped(print, post["device"] as String)
            leave(post["device"] as String, postFrom("recovery-heard", "device" to hex(state.deviceKey)))
        }
        "recovery-of-me" -> g.ofMe.getOrPut(post["fingerprint"] as String) { false }
        "recovery-taken-up", "recovery-heard", "recovery-endorsed", "recovery-confirmed" -> {
            if (post["kind"] == "recovery-taken-up" && g.recovering?.identity?.isNotEmpty() != true) g.recovering = Recovering(post["identity"] as ByteArray,
                post["who"] as String, post["fingerprint"] as String, post["threshold"] as Long, post["delay"] as Long)
            val r = g.recovering ?: return
            val by = hex(from ?: return)
            r.inTouch[by] = post["device"] as String
            if (post["kind"] == "recovery-endorsed") r.endorsed += by
            if (post["kind"] == "recovery-confirmed") r.confirmed += by
            if (r.endorsed.size >= r.threshold && r.confirmFrom == null) r.confirmFrom = System.currentTimeMillis() + r.delay * 1000
            if (r.confirmed.size >= r.threshold) r.inEffect = true
            for (device in r.inTouch.values) leave(device, mapOf("kind" to "recovery-tally", "identity" to r.identity,
                "fingerprint" to r.fingerprint, "endorsed" to r.endorsed.size.toLong(), "confirmed" to r.confirmed.size.toLong(),
                "confirm_from" to r.confirmFrom, "in_effect" to r.inEffect))
        }
        "recovery-tally", "recovery-done" -> {
            val d = g.guarded[hex(post["identity"] as ByteArray)] ?: return
            val r = d.recoveries.firstOrNull { it.fingerprint == post["fingerprint"] } ?: return
            if (post["kind"] == "recovery-done") {
                r.inEffect = true
            } else {
                r.endorsed = post["endorsed"] as Long
                r.confirmed = post["confirmed"] as Long
                r.confirmFrom = post["confirm_from"] as? Long
                r.inEffect = post["in_effect"] == true
            }
        }
        "host-offer" -> if (from != null) {
            val offered = post["offered_at"] as Long
            g.hostings.removeAll { !it.mine && !it.ended && !it.accepted && it.who.contentEquals(from) && it.offeredAt == offered }
            val live = g.hostings.lastOrNull { !it.mine && !it.ended && it.accepted && it.who.contentEquals(from) }
            if (live != null) {
                live.devices = post["devices"] as List<String>
                live.envelopes = post["envelopes"] as? Long
                live.relayMb = post["relay_mb"] as? Long
            } else {
                g.hostings += Hosted(from, who!!.name, false, post["devices"] as List<String>, post["envelopes"] as? Long,
                    post["relay_mb"] as? Long, offered, post["after"] as? ByteArray)
            }
        }
        "host-accepted" -> if (from != null) g.hostings.lastOrNull { it.mine && !it.ended && it.who.contentEquals(from) }?.let {
            it.accepted = true
            it.acceptedAt = post["at"] as Long
        }
        "host-ended" -> if (from != null) {
            // Their side of the arrangement is the other direction of ours.
            val ours = post["mine"] != true
            g.hostings.filter { it.mine == ours && !it.ended && it.who.contentEquals(from) }.forEach {
                it.ended = true
                it.endedAt = post["at"] as Long
                it.endedBy = from
                it.declined = post["declined"] == true
            }
        }
        else -> return
    }
    keep()
}
