/*
 * Part of the stand-in for Cardinal's service, for running the app on a host: a plain stand-in,
 * not a rebuild of the network node. See stubs/README.md.
 */
package network.cardinal.standin

import java.io.File

/**
 * The chat answers that deal with files: what is said with files keeps a copy of each (the app
 * deletes its own once sent), in the shared folder so the others reach it too; messages tell each
 * file's kind from its name; save-attachment writes a kept file where the app asks.
 */
internal fun chatsAnswers(standIn: StandIn): Map<String, (Fields) -> Fields> = mapOf(
    "say" to { a -> standIn.sayWithFiles(a) },
    "messages" to { a -> standIn.messagesWithFiles(a) },
    "save-attachment" to { a -> standIn.saveAttachment(a) },
)

/** A file's kind as its name tells it; empty when the name does not tell. */
private fun kindOf(name: String): String = when (name.substringAfterLast('.', "").lowercase()) {
    "jpg", "jpeg" -> "image/jpeg"
    "png" -> "image/png"
    "gif" -> "image/gif"
    "webp" -> "image/webp"
    "mp4" -> "video/mp4"
    "txt" -> "text/plain"
    "pdf" -> "application/pdf"
    else -> ""
}

private fun StandIn.sayWithFiles(a: Fields): Fields {
    state.identity ?: throw Refused(1, "set up this device first")
    val key = state.conversation(a)
    val id = randomBytes(16)
    val kept = (a["attach"] as? List<*>).orEmpty().mapIndexed { i, path ->
        val from = File(path.toString())
        if (!from.isFile) throw Refused(1, "cannot read ${from.path}")
        File(shared.root, "files/${hex(id)}/$i/${from.name}").also { from.copyTo(it, overwrite = true) }.path
    }
    val m = Said(id, (a["text"] as? String).orEmpty(), mine = true, from = null,
        time = System.currentTimeMillis(), replyTo = a["reply_to"] as? ByteArray, attachments = kept, state = "sent")
    state.chat(key) += m
    val reached = tell(key, mapOf("kind" to "message", "id" to m.id, "text" to m.text, "time" to m.time,
        "reply_to" to m.replyTo, "attachments" to ArrayList(kept)))
    changed()
    return mapOf("reachable" to reached)
}

/**
 * Leaves [post], about the conversation [key], for the others in it (the contact, or the group's
 * other members) and for this person's other devices; false when none of the others has a device.
 */
internal fun StandIn.tell(key: String, post: Map<String, Any?>): Boolean {
    val identity = state.identity ?: throw Refused(1, "set up this device first")
    val group = state.groups[key]
    val all = post + mapOf("from" to identity, "name" to state.name, "group" to group?.id,
        "to" to if (state.contacts.containsKey(key)) unhex(key) else null)
    val reached = group?.let { g ->
        g.members.filter { !it.identity.contentEquals(identity) }.map { shared.postTo(it.identity, all) }.any { it }
    } ?: shared.postTo(unhex(key), all)
    // This person's other devices keep the same conversation.
    shared.postTo(identity, all + ("mine" to true), except = state.deviceKey)
    return reached
}

private fun said(m: Said): Fields = mapOf(
    "attachments" to m.attachments.map { path ->
        val f = File(path)
        mapOf("name" to f.name, "size" to if (f.isFile) f.length() else null, "type" to kindOf(f.name))
    },
    "edited" to m.edited, "from" to m.from, "id" to m.id, "mine" to m.mine, "reply_to" to m.replyTo,
    "reactions" to m.reactions.map { (text, who) -> mapOf("count" to who.size.toLong(), "mine" to who.contains("me"), "text" to text) },
    "state" to m.state, "text" to m.text, "time" to m.time,
)

/**
 * One page, oldest first: the newest `limit` messages before the one `before` names (or the newest
 * of all), with each file's size and kind; `more` when older ones remain, and `next`, the oldest
 * listed, to ask before.
 */
private fun StandIn.messagesWithFiles(a: Fields): Fields {
    val key = state.conversation(a)
    val group = state.groups[key]
    val all = state.chats[key].orEmpty()
    val before = a["before"] as? ByteArray
    val end = before?.let { b -> all.indexOfFirst { it.id.contentEquals(b) }.takeIf { it >= 0 } } ?: all.size
    val limit = (a["limit"] as? Long)?.toInt() ?: end
    val start = maxOf(0, end - limit)
    val page = all.subList(start, end)
    return mapOf(
        "group" to group?.id, "messages" to page.map { said(it) },
        "name" to (group?.name ?: state.contacts[key]?.name),
        "more" to (start > 0), "next" to if (start > 0) page.firstOrNull()?.id else null,
    )
}

/** Writes a message's file, by its place among the message's files, to the path the app gives. */
private fun StandIn.saveAttachment(a: Fields): Fields {
    val id = a["id"] as? ByteArray ?: throw Refused(1, "say which message")
    val m = state.chats[state.conversation(a)]?.firstOrNull { it.id.contentEquals(id) } ?: throw Refused(1, "no such message")
    val index = (a["index"] as? Long ?: 0L).toInt()
    val from = File(m.attachments.getOrNull(index) ?: throw Refused(1, "no such file"))
    if (!from.isFile) throw Refused(1, "${from.name} is not here")
    val to = File(a["to"] as? String ?: throw Refused(1, "say where"))
    to.parentFile?.mkdirs()
    from.copyTo(to, overwrite = true)
    return mapOf("path" to to.path, "size" to to.length())
}
