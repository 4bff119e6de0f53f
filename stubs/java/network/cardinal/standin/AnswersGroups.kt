/*
 * Part of the stand-in for Cardinal's service, for running the app on a host: a plain stand-in,
 * not a rebuild of the network node. See stubs/README.md.
 */
package network.cardinal.standin

import java.io.File

/**
 * Invitations used, groups and their members, offers, introductions, leaving and moves, and what a refused
 * contact still sees. What the others must see goes through the shared folder, as the network:
 * - `offers/<identity>/<group>`: someone added this person to a group; it waits for join or decline;
 * - `intros/<identity>/<id>`: someone introduced to this person, or asking to meet them through a group;
 * - `groupinfo/<group>`: who was taken out of a group or left it, and its last move.
 * What only this device keeps is in [GroupsState].
 */
internal fun groupsAnswers(standIn: StandIn): Map<String, (Fields) -> Fields> = GroupsAnswers(standIn).all

private class GroupsAnswers(private val standIn: StandIn) {
    private val state get() = standIn.state
    private val shared get() = standIn.shared
    private val mine: GroupsState by lazy { GroupsState.read(standIn.dir) }

    val all: Map<String, (Fields) -> Fields> = mapOf(
        "invite" to { a -> invite(a) },
        "accept" to { a -> accept(a) },
        "contact" to { a -> contactSet(a) },
        "groups" to { _ -> groups() },
        "group-create" to { a -> groupCreate(a) },
        "group-members" to { a -> groupMembers(a) },
        "group-add" to { a -> groupAdd(a) },
        "group-join" to { a -> groupJoin(a) },
        "group-decline" to { a -> groupDecline(a) },
        "group-remove" to { a -> groupRemove(a) },
        "group-role" to { a -> groupRole(a) },
        "group-set" to { a -> groupSet(a) },
        "group-reach" to { a -> groupReach(a) },
        "group-leaving" to { a -> groupLeaving(a) },
        "group-leave" to { a -> groupLeave(a) },
        "group-rejoin" to { a -> groupRejoin(a) },
        "group-connect" to { a -> groupConnect(a) },
        "group-post-again" to { a -> postAgain(a) },
        "group-moved-seen" to { a -> movedSeen(a) },
        "group-confirm-move" to { a -> confirmMove(a) },
        "introduce" to { a -> introduce(a) },
        "introductions" to { _ -> mapOf("introductions" to intros().map { it.second }) },
        "introduction-accept" to { a -> introductionAccept(a) },
        "introduction-decline" to { a -> introductionDecline(a) },
    )

    private fun identity(): ByteArray = state.identity ?: throw Refused(1, "set up this device first")

    private fun changed() {
        mine.write(standIn.dir)
        standIn.changed()
    }

    // ---- people ----

    /** A new invitation code; whoever uses an invitation meant for someone is first called by that name. */
    private fun invite(a: Fields): Fields {
        val identity = identity()
        val code = List(4) { "%04d".format(randomInt(10000)) }.joinToString("-")
        val meantFor = a["meant_for"] as? String
        val i = Invitation(code, randomBytes(16), a["name"] as? String ?: meantFor, meantFor, a["hosts_only"] == true, System.currentTimeMillis())
        state.invitations[code] = i
        shared.put("invitations", code, mapOf("identity" to identity, "name" to state.name, "meant_for" to i.meantFor))
        standIn.changed()
        return mapOf("code" to code)
    }

    /**
     * Uses an invitation: its maker and this person know each other; a code a recovering person's new
     * device made (its shared entry names the `recovery`) asks whom it is for, with status 6, until
     * `for` says, and the recovery is then taken up for them.
     */
    private fun accept(a: Fields): Fields {
        val identity = identity()
        val code = (a["code"] as? String)?.trim().orEmpty()
        val there = shared.get("invitations", code) ?: throw Refused(1, "no such invitation: $code")
        if (there["recovery"] != null) {
            val whom = a["for"] ?: throw Refused(6, "say whom this new device is for")
            return standIn.recoveryTakenUp(whom, there).also { shared.drop("invitations", code) }
        }
        val theirs = there["identity"] as ByteArray
        if (theirs.contentEquals(identity)) throw Refused(1, "that invitation is your own")
        val suggested = there["name"] as? String
        val name = (a["name"] as? String)?.ifEmpty { null } ?: suggested ?: "?"
        val again = state.contacts.containsKey(hex(theirs))
        state.contacts[hex(theirs)] = Contact(theirs, name, suggested)
        shared.postTo(theirs, mapOf("kind" to "accepted", "code" to code, "identity" to identity, "name" to state.name))
        standIn.changed()
        return mapOf("name" to name, "again" to again)
    }

    /** Renames, pictures, trusts or refuses a contact; the reply tells what of yours they still see, in the groups you share. */
    private fun contactSet(a: Fields): Fields {
        val c = state.contactOf(a["who"])
        var changed = true
        when {
            a["name"] != null -> c.name = (a["name"] as String).ifEmpty { c.suggested ?: "" }
            a["picture"] != null -> c.picture = (a["picture"] as String).ifEmpty { null }
            a["category"] != null -> c.category = a["category"] as String
            a["setting"] == "refuse" -> c.refused = true
            a["setting"] == "trust" -> c.trusted = true
            a["setting"] == "untrust" -> c.trusted = false
            // Which of this person's hosts the contact is told of.
            a["setting"] == "name-hosts" -> c.told = standIn.guardians().hostings.filter { !it.mine && it.accepted && !it.ended }.flatMap { it.devices }
            a["setting"] == "no-hosts" -> c.told = emptyList()
            a["setting"] == "no-host" -> c.told = c.told.filter { it != a["host"] }
            else -> changed = false
        }
        if (changed) standIn.changed()
        val sees = state.groups.values.filter { g ->
            mine.reach[hex(g.id)] == true && g.members.any { it.identity.contentEquals(c.identity) }
        }.map { mapOf("group" to it.id, "name" to it.name, "what" to listOf(state.device)) }
        return mapOf(
            "category" to c.category, "name" to c.name, "own" to true, "picture" to c.picture,
            "reach" to sees, "suggested" to c.suggested, "named" to c.told.joinToString(", "),
        )
    }

    // ---- groups ----

    private fun me(g: Group) = g.members.firstOrNull { it.identity.contentEquals(state.identity) }

    private fun myRole(g: Group) = me(g)?.role ?: throw Refused(1, "you are not in ${g.name}")

    private fun looksAfter(role: String) = role == "owner" || role == "admin"

    /** A member named by id or by the name this one knows them by. */
    private fun memberOf(g: Group, who: Any?): Member = g.members.firstOrNull { m ->
        when (who) {
            is ByteArray -> m.identity.contentEquals(who)
            is String -> shownName(m) == who || m.name == who
            else -> false
        }
    } ?: throw Refused(1, "no such member")

    private fun shownName(m: Member): String = state.contacts[hex(m.identity)]?.name ?: m.name

    /** Sends the group as it now is to every member's devices, and to [also]. */
    private fun tellGroup(g: Group, also: List<ByteArray> = emptyList()) {
        val members = ArrayList(g.members.map { arrayListOf(it.identity, it.name, it.role) })
        for (who in g.members.map { it.identity } + also) {
            shared.postTo(who, mapOf("kind" to "group", "group" to g.id, "name" to g.name, "members" to members,
                "for_call" to g.forCall), except = state.deviceKey)
        }
    }

    private fun dir(kind: String, identity: ByteArray) = File(File(shared.root, kind), hex(identity))

    private fun offer(identity: ByteArray, g: Group): Map<String, Any?>? =
        shared.get("offers/${hex(identity)}", hex(g.id))

    /** What the shared folder holds of a group: who is out, who left, its last move. */
    @Suppress("UNCHECKED_CAST")
    private fun info(g: Group): MutableMap<String, Any?> =
        HashMap(shared.get("groupinfo", hex(g.id)) ?: emptyMap())

    @Suppress("UNCHECKED_CAST")
    private fun people(info: Map<String, Any?>, key: String): List<List<Any?>> =
        (info[key] as? List<*>).orEmpty().map { it as List<Any?> }

    private fun putInfo(g: Group, info: Map<String, Any?>) = shared.put("groupinfo", hex(g.id), info)

    /** Records a move of [g]: who made it, who was taken out, whose role changed. */
    private fun move(g: Group, takenOut: List<String> = emptyList(), roles: List<List<String>> = emptyList()) {
        val info = info(g)
        val seq = ((info["move"] as? Map<*, *>)?.get("seq") as? Long ?: 0L) + 1
        info["move"] = hashMapOf(
            "seq" to seq, "by" to state.name, "by_identity" to identity(), "device" to state.deviceKey,
            "device_name" to state.device, "at" to System.currentTimeMillis(),
            "taken_out" to ArrayList(takenOut), "roles" to ArrayList(roles.map { ArrayList(it) }),
        )
        putInfo(g, info)
        mine.movesSeen[hex(g.id)] = seq
    }

    private fun groupRecord(g: Group): Fields {
        val key = hex(g.id)
        val info = info(g)
        val me = me(g)
        val out = people(info, "out").any { (it[0] as ByteArray).contentEquals(state.identity) }
        val move = info["move"] as? Map<*, *>
        val seq = move?.get("seq") as? Long
        val unseen = seq != null && (mine.movesSeen[key] ?: 0L) < seq
        val byMe = move != null && (move["by_identity"] as ByteArray).contentEquals(state.identity)
        val thisDevice = move != null && (move["device"] as ByteArray).contentEquals(state.deviceKey)
        val moved = if (move == null || !unseen) null else mapOf(
            "at" to move["at"], "by" to if (byMe) "You" else move["by"], "group" to g.id,
            "device" to if (byMe && !thisDevice) move["device_name"] else null,
            "taken_out" to (move["taken_out"] as List<*>).map { if (it == state.name) "You" else it },
            "roles" to (move["roles"] as List<*>).map { r -> (r as List<*>).let { mapOf("name" to it[0], "from" to it[1], "to" to it[2]) } },
        )
        val said = mine.reach[key]
        val last = state.chats[key]?.lastOrNull()?.let {
            mapOf("from" to it.from, "mine" to it.mine, "text" to it.text, "time" to it.time)
        }
        return mapOf(
            "admin" to looksAfter(me?.role ?: ""), "group" to g.id, "introductions" to g.introductions,
            "last" to last, "members" to g.members.size.toLong(), "name" to g.name,
            "reach" to mapOf("set" to (said != null), "shared" to (said == true), "what" to listOf(state.device)),
            "role" to me?.role, "unread" to (state.unread[key] ?: 0L), "for_call" to g.forCall,
            "ended" to if (out) "you were taken out of it" else null,
            "moved" to moved, "confirm" to if (moved != null && byMe && !thisDevice) listOf(g.id) else null,
            "held_back" to (mine.heldBack[key] ?: 0L),
        )
    }

    private fun groups(): Fields {
        val identity = identity()
        val all = state.groups.values
        val offered = all.filter { offer(identity, it) != null }
        val out = all.filter { g -> people(info(g), "out").any { (it[0] as ByteArray).contentEquals(identity) } }
        val listed = all.filter { it !in offered && (me(it) != null || it in out) }
        return mapOf(
            "groups" to listed.map { groupRecord(it) },
            "offers" to offered.map { g ->
                val o = offer(identity, g)!!
                mapOf("from" to o["from"], "group" to g.id, "members" to g.members.size.toLong(), "name" to g.name,
                    "reach" to emptyMap<String, Any?>(), "for_call" to g.forCall)
            },
            "rejoin" to mine.left.values.map { mapOf("group" to it.id, "members" to it.members.size.toLong(), "name" to it.name) },
        )
    }

    /** A new group of the people named, with the one who makes it its owner. */
    private fun groupCreate(a: Fields): Fields {
        val identity = identity()
        val people = (a["people"] as? List<*>).orEmpty().map { state.contactOf(it) }
        val g = Group(randomBytes(32), (a["name"] as? String).orEmpty(),
            (listOf(Member(identity, state.name, "owner")) + people.map { Member(it.identity, it.suggested ?: it.name, "member") }).toMutableList(),
            forCall = a["for_call"] == true)
        state.groups[hex(g.id)] = g
        tellGroup(g)
        changed()
        return mapOf("group" to g.id, "name" to g.name)
    }

    private fun groupMembers(a: Fields): Fields {
        val g = state.groupOf(a["group"])
        val info = info(g)
        fun member(identity: ByteArray, name: String, role: String, left: Boolean, out: Boolean): Fields {
            val contact = state.contacts[hex(identity)]
            val you = identity.contentEquals(state.identity)
            return mapOf(
                "contact" to (contact != null), "id" to identity, "introduce" to g.introductions,
                "name" to (contact?.name ?: name), "role" to if (out) "taken out" else role, "you" to you,
                "suggested" to name, "left" to left, "taken_out" to out,
                "reach" to if (you) null else if (contact != null) "contact" else "through",
                "through" to if (contact == null && !you) g.members.firstOrNull { !it.identity.contentEquals(identity) && !it.identity.contentEquals(state.identity) }?.let { shownName(it) } else null,
            )
        }
        val members = g.members.map { member(it.identity, it.name, it.role, left = false, out = false) } +
            people(info, "left").filter { l -> g.members.none { it.identity.contentEquals(l[0] as ByteArray) } }
                .map { member(it[0] as ByteArray, it[1] as String, "member", left = true, out = false) } +
            people(info, "out").map { member(it[0] as ByteArray, it[1] as String, "member", left = false, out = true) }
        return mapOf("group" to g.id, "members" to members, "name" to g.name)
    }

    /** Adds people to a group; each gets an offer to join or decline. Only those who look after it may. */
    private fun groupAdd(a: Fields): Fields {
        val g = state.groupOf(a["group"])
        if (!looksAfter(myRole(g))) throw Refused(1, "only the owner and admins add people to ${g.name}")
        for (c in (a["people"] as? List<*>).orEmpty().map { state.contactOf(it) }) {
            if (g.members.any { it.identity.contentEquals(c.identity) }) continue
            g.members += Member(c.identity, c.suggested ?: c.name, "member")
            shared.put("offers/${hex(c.identity)}", hex(g.id), mapOf("from" to state.name))
        }
        tellGroup(g)
        changed()
        return emptyMap()
    }

    private fun groupJoin(a: Fields): Fields {
        val g = state.groupOf(a["group"])
        shared.drop("offers/${hex(identity())}", hex(g.id))
        (a["reach"] as? Boolean)?.let { mine.reach[hex(g.id)] = it }
        changed()
        return mapOf("group" to g.id, "name" to g.name, "shared" to (mine.reach[hex(g.id)] == true), "waiting" to false)
    }

    private fun groupDecline(a: Fields): Fields {
        val g = state.groupOf(a["group"])
        val identity = identity()
        shared.drop("offers/${hex(identity)}", hex(g.id))
        g.members.removeAll { it.identity.contentEquals(identity) }
        tellGroup(g)
        state.groups.remove(hex(g.id))
        changed()
        return emptyMap()
    }

    /** Takes someone out: only the owner may, never themselves. The group moves on. */
    private fun groupRemove(a: Fields): Fields {
        val g = state.groupOf(a["group"])
        if (myRole(g) != "owner") throw Refused(1, "only the owner takes someone out of ${g.name}")
        val m = memberOf(g, a["who"])
        if (m.identity.contentEquals(state.identity)) throw Refused(1, "you cannot take yourself out")
        g.members.remove(m)
        val info = info(g)
        info["out"] = ArrayList(people(info, "out") + listOf(arrayListOf(m.identity, m.name)))
        putInfo(g, info)
        move(g, takenOut = listOf(shownName(m)))
        tellGroup(g, also = listOf(m.identity))
        changed()
        return mapOf("group" to g.id, "left_out" to emptyList<Any>(), "was" to g.id)
    }

    /** Changes someone's role: the owner gives any, an admin only a higher one. The group moves on. */
    private fun groupRole(a: Fields): Fields {
        val g = state.groupOf(a["group"])
        val role = (a["role"] as? String).orEmpty()
        val m = memberOf(g, a["who"])
        val rank = listOf("reader", "member", "admin", "owner")
        val my = myRole(g)
        val may = my == "owner" || (my == "admin" && rank.indexOf(role) > rank.indexOf(m.role))
        if (!may || m.role == "owner" || role !in rank.take(3)) throw Refused(1, "you cannot make ${shownName(m)} $role")
        move(g, roles = listOf(listOf(shownName(m), m.role, role)))
        m.role = role
        tellGroup(g)
        changed()
        return mapOf("group" to g.id, "was" to g.id)
    }

    private fun groupSet(a: Fields): Fields {
        val g = state.groupOf(a["group"])
        (a["name"] as? String)?.let { g.name = it }
        (a["introductions"] as? Boolean)?.let { g.introductions = it }
        (a["for_call"] as? Boolean)?.let { g.forCall = it }
        tellGroup(g)
        changed()
        return emptyMap()
    }

    private fun groupReach(a: Fields): Fields {
        val g = state.groupOf(a["group"])
        val share = a["share"] as? Boolean ?: true
        mine.reach[hex(g.id)] = share
        changed()
        return mapOf("shared" to share, "waiting" to false)
    }

    /** What leaving costs: an owner with no one else looking after the group chooses who will. */
    private fun groupLeaving(a: Fields): Fields {
        val g = state.groupOf(a["group"])
        val others = g.members.filter { !it.identity.contentEquals(state.identity) }
        val admins = others.filter { looksAfter(it.role) }.map { shownName(it) }
        return mapOf(
            "admins" to admins, "choose_admin" to (myRole(g) == "owner" && admins.isEmpty() && others.isNotEmpty()),
            "group" to g.id, "name" to g.name, "relayed_for" to emptyList<Any>(),
        )
    }

    private fun groupLeave(a: Fields): Fields {
        val g = state.groupOf(a["group"])
        val identity = identity()
        val chosen = (a["admins"] as? List<*>).orEmpty().map { memberOf(g, it) }
        val leaving = groupLeaving(a)
        if (leaving["choose_admin"] == true && chosen.isEmpty() && a["anyway"] != true) {
            throw Refused(1, "choose who looks after ${g.name} first")
        }
        chosen.forEach { it.role = "admin" }
        val me = me(g) ?: throw Refused(1, "you are not in ${g.name}")
        g.members.remove(me)
        val info = info(g)
        info["left"] = ArrayList(people(info, "left") + listOf(arrayListOf(identity, state.name)))
        putInfo(g, info)
        tellGroup(g)
        mine.left[hex(g.id)] = Group(g.id, g.name, ArrayList(g.members + me), g.forCall, g.introductions)
        state.groups.remove(hex(g.id))
        changed()
        return mapOf("admins" to g.members.filter { looksAfter(it.role) }.map { shownName(it) })
    }

    private fun groupRejoin(a: Fields): Fields {
        val id = a["group"] as? ByteArray ?: throw Refused(1, "say which group")
        val g = mine.left.remove(hex(id)) ?: throw Refused(1, "you have not left that group")
        val back = me(g)?.let { Member(it.identity, state.name, if (it.role == "owner") "member" else it.role) }
            ?: Member(identity(), state.name, "member")
        g.members.removeAll { it.identity.contentEquals(back.identity) }
        g.members += back
        state.groups[hex(g.id)] = g
        val info = info(g)
        info["left"] = ArrayList(people(info, "left").filter { !(it[0] as ByteArray).contentEquals(back.identity) })
        putInfo(g, info)
        tellGroup(g)
        changed()
        return mapOf("group" to g.id, "name" to g.name)
    }

    // ---- moves ----

    private fun postAgain(a: Fields): Fields {
        val g = state.groupOf(a["group"])
        val posted = mine.heldBack.remove(hex(g.id)) ?: 0L
        changed()
        return mapOf("posted" to posted)
    }

    private fun seen(g: Group): Long {
        val seq = (info(g)["move"] as? Map<*, *>)?.get("seq") as? Long ?: return 0
        val had = mine.movesSeen[hex(g.id)] ?: 0L
        mine.movesSeen[hex(g.id)] = seq
        changed()
        return if (had < seq) 1 else 0
    }

    private fun movedSeen(a: Fields): Fields {
        seen(state.groupOf(a["group"]))
        return emptyMap()
    }

    private fun confirmMove(a: Fields): Fields = mapOf("kept" to seen(state.groupOf(a["group"])))

    // ---- introductions ----

    private fun intro(to: ByteArray, fields: Map<String, Any?>) {
        val id = randomBytes(16)
        shared.put("intros/${hex(to)}", hex(id), fields + ("id" to id))
        // A post of no kind of its own wakes their stand-in, which then tells the app something changed.
        shared.postTo(to, mapOf("kind" to "introduction"))
    }

    /** Someone in a group asks to meet a member they are not in touch with. */
    private fun groupConnect(a: Fields): Fields {
        val g = state.groupOf(a["group"])
        val m = memberOf(g, a["who"])
        intro(m.identity, mapOf("from" to state.name, "group" to g.name, "kind" to "group", "name" to state.name,
            "identity" to identity(), "note" to a["note"]))
        return mapOf("asked" to true)
    }

    /** Introduces one contact ([who]) to another ([to]); [to] is asked. */
    private fun introduce(a: Fields): Fields {
        val who = state.contactOf(a["who"])
        val to = state.contactOf(a["to"])
        intro(to.identity, mapOf("from" to state.name, "kind" to "introduction", "name" to (who.suggested ?: who.name),
            "identity" to who.identity, "note" to a["note"]))
        return emptyMap()
    }

    /** The introductions waiting for this person: their file, and the record the app reads. */
    private fun intros(): List<Pair<String, Fields>> {
        val files = dir("intros", identity()).listFiles()?.filter { !it.name.startsWith(".") }?.sortedBy { it.lastModified() }.orEmpty()
        return files.mapNotNull { f ->
            val i = shared.get("intros/${hex(identity())}", f.name) ?: return@mapNotNull null
            f.name to mapOf("from" to i["from"], "group" to i["group"], "id" to i["id"], "kind" to i["kind"],
                "name" to i["name"], "note" to i["note"])
        }
    }

    private fun introFor(a: Fields): Pair<String, Map<String, Any?>> {
        val id = a["id"] as? ByteArray ?: throw Refused(1, "say which introduction")
        val key = hex(id)
        return key to (shared.get("intros/${hex(identity())}", key) ?: throw Refused(1, "no such introduction"))
    }

    /** Both become contacts of each other; the other side hears it as an invitation accepted. */
    private fun introductionAccept(a: Fields): Fields {
        val (key, i) = introFor(a)
        val theirs = i["identity"] as ByteArray
        val name = i["name"] as String
        state.contacts.getOrPut(hex(theirs)) { Contact(theirs, name, name, how = "introduction") }
        shared.postTo(theirs, mapOf("kind" to "accepted", "code" to null, "identity" to identity(), "name" to state.name))
        shared.drop("intros/${hex(identity())}", key)
        changed()
        return mapOf("name" to name)
    }

    private fun introductionDecline(a: Fields): Fields {
        val (key, _) = introFor(a)
        shared.drop("intros/${hex(identity())}", key)
        changed()
        return emptyMap()
    }
}
