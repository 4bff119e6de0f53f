/*
 * Part of the stand-in for Cardinal's service, for running the app on a host: a plain stand-in,
 * not a rebuild of the network node. See stubs/README.md.
 */
package network.cardinal.standin

import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.security.SecureRandom

private val random = SecureRandom()

fun randomBytes(n: Int): ByteArray = ByteArray(n).also { random.nextBytes(it) }

fun randomInt(bound: Int): Int = random.nextInt(bound)

fun hex(b: ByteArray): String = b.joinToString("") { "%02x".format(it) }

fun unhex(s: String): ByteArray = ByteArray(s.length / 2) { s.substring(it * 2, it * 2 + 2).toInt(16).toByte() }

/** A person this one knows: their identity (8 bytes), the name given them and the one they gave. */
class Contact(
    val identity: ByteArray,
    var name: String,
    var suggested: String?,
    var category: String = "",
    var picture: String? = null,
    var trusted: Boolean = false,
    var refused: Boolean = false,
    val how: String = "invitation",
    /** Which of this person's hosts they are told of, by device name. */
    var told: List<String> = emptyList(),
) : Serializable

/** One message in a conversation. Times are milliseconds. */
class Said(
    val id: ByteArray,
    var text: String,
    val mine: Boolean,
    val from: String?,
    val time: Long,
    val replyTo: ByteArray? = null,
    val attachments: List<String> = emptyList(),
    var edited: Boolean = false,
    var state: String? = null,
    val reactions: MutableMap<String, MutableSet<String>> = LinkedHashMap(),
) : Serializable

/** A member of a group, by identity. */
class Member(val identity: ByteArray, var name: String, var role: String) : Serializable

class Group(
    val id: ByteArray,
    var name: String,
    val members: MutableList<Member>,
    var forCall: Boolean = false,
    var introductions: Boolean = true,
) : Serializable

/** An invitation this one made. */
class Invitation(
    val code: String,
    val id: ByteArray,
    val name: String?,
    val meantFor: String?,
    val hostsOnly: Boolean,
    val made: Long,
    var used: Long = 0,
    var cancelled: Boolean = false,
) : Serializable

/** Another device of this same person. */
class OtherDevice(val key: ByteArray, var name: String, val power: String) : Serializable

/**
 * Everything one stand-in holds, kept whole in the file `standin.state` in its directory and
 * written again after every change.
 */
class State : Serializable {
    var identity: ByteArray? = null
    var identityId: ByteArray? = null
    var name = ""
    var nameSet = false
    var device = ""
    var deviceKey: ByteArray = randomBytes(8)
    var power = "admin"
    var words: List<String>? = null
    var ask: List<Long>? = null
    var pairing: String = "idle"
    var pairingCode: String? = null
    var pairingAdmin: String? = null
    var retention = "full"
    var readMarkers = true
    var seq = 0L
    val devices = ArrayList<OtherDevice>()
    val contacts = LinkedHashMap<String, Contact>()
    /** Messages by conversation: a contact's identity or a group's id, in hex. */
    val chats = LinkedHashMap<String, MutableList<Said>>()
    val unread = HashMap<String, Long>()
    val groups = LinkedHashMap<String, Group>()
    val invitations = LinkedHashMap<String, Invitation>()

    fun chat(key: String): MutableList<Said> = chats.getOrPut(key) { ArrayList() }

    /** The contact [who] names: by identity, by its key, or by name. */
    fun contactOf(who: Any?): Contact = when (who) {
        is ByteArray -> contacts[hex(who)]
        is String -> contacts[who] ?: contacts.values.firstOrNull { it.name == who }
        else -> null
    } ?: throw Refused(1, "no such contact")

    /** The group [ref] names: by id, by its key, or by name. */
    fun groupOf(ref: Any?): Group = when (ref) {
        is ByteArray -> groups[hex(ref)]
        is String -> groups[ref] ?: groups.values.firstOrNull { it.name == ref }
        else -> null
    } ?: throw Refused(1, "no such group")

    /** The conversation [a] names, in hex: a group's id, or a contact's identity. */
    fun conversation(a: Fields): String =
        if (a["group"] != null) hex(groupOf(a["group"]).id) else hex(contactOf(a["who"]).identity)

    companion object {
        private const val serialVersionUID = 1L
        const val FILE = "standin.state"

        /** The state in [dir]; null when there is none, and an exception when it is unreadable. */
        fun read(dir: File): State? = readWhole(dir, FILE)
    }

    fun write(dir: File) = writeWhole(this, dir, FILE)
}

/** Writes [what] whole to the file [name] in [dir], through a file beside it, so no reader sees half. */
fun writeWhole(what: Serializable, dir: File, name: String) {
    dir.mkdirs()
    val tmp = File(dir, "$name.tmp")
    ObjectOutputStream(tmp.outputStream().buffered()).use { it.writeObject(what) }
    tmp.renameTo(File(dir, name))
}

/** What [writeWhole] wrote to the file [name] in [dir]; null when there is none, and an exception when it is unreadable. */
inline fun <reified T> readWhole(dir: File, name: String): T? {
    val f = File(dir, name)
    if (!f.exists()) return null
    return ObjectInputStream(f.inputStream().buffered()).use { it.readObject() as T }
}
