/*
 * Part of the stand-in for Cardinal's service, for running the app on a host: a plain stand-in,
 * not a rebuild of the network node. See stubs/README.md.
 */
package network.cardinal.standin

import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * The folder stand-ins share, standing in for the network between them:
 * - `people/<identity>/<device>`: each device of each person that has set up, holding the name;
 * - `inbox/<device>/`: posts for that device, each a file, taken (deleted) as they are read;
 * - `invitations/<code>` and `pairings/<code>`: what an invitation or a pairing code leads to;
 * - `online/<device>`: there while that device's stand-in runs.
 * A post is a map of plain values (text, numbers, flags, bytes, lists of them).
 */
class Shared(val root: File) {
    private fun dir(vararg parts: String) = parts.fold(root) { d, p -> File(d, p) }.also { it.mkdirs() }

    fun register(identity: ByteArray, device: ByteArray, name: String) =
        File(dir("people", hex(identity)), hex(device)).writeText(name)

    fun devicesOf(identity: ByteArray): List<String> =
        File(File(root, "people"), hex(identity)).list()?.sorted().orEmpty()

    fun nameOf(identity: ByteArray): String? =
        File(File(root, "people"), hex(identity)).listFiles()?.firstOrNull()?.readText()

    /** Marks [device]'s stand-in as running now, or no longer. */
    fun online(device: ByteArray, now: Boolean) = File(dir("online"), hex(device)).let { if (now) it.writeText("") else it.delete() }

    /** Whether [device]'s stand-in is running now. */
    fun isOnline(device: String) = File(File(root, "online"), device).exists()

    /** Leaves [post] for one device. */
    fun post(device: String, post: Map<String, Any?>) {
        val inbox = dir("inbox", device)
        val name = "%020d-%s".format(System.nanoTime(), hex(randomBytes(4)))
        val tmp = File(inbox, ".$name")
        ObjectOutputStream(tmp.outputStream().buffered()).use { it.writeObject(HashMap(post)) }
        tmp.renameTo(File(inbox, "$name.post"))
    }

    /** Leaves [post] for every device of [identity] but [except]; false when they have none. */
    fun postTo(identity: ByteArray, post: Map<String, Any?>, except: ByteArray? = null): Boolean {
        val devices = devicesOf(identity).filter { except == null || it != hex(except) }
        devices.forEach { post(it, post) }
        return devices.isNotEmpty()
    }

    /** Takes the posts waiting for [device], oldest first. */
    @Suppress("UNCHECKED_CAST")
    fun take(device: ByteArray): List<Map<String, Any?>> {
        val files = File(File(root, "inbox"), hex(device)).listFiles { f -> f.name.endsWith(".post") }
            ?.sortedBy { it.name }.orEmpty()
        return files.mapNotNull { f ->
            val post = runCatching { ObjectInputStream(f.inputStream().buffered()).use { it.readObject() as Map<String, Any?> } }
                .getOrNull()
            f.delete()
            post
        }
    }

    fun put(kind: String, code: String, what: Map<String, Any?>) {
        val tmp = File(dir(kind), ".$code")
        ObjectOutputStream(tmp.outputStream().buffered()).use { it.writeObject(HashMap(what)) }
        tmp.renameTo(File(dir(kind), code))
    }

    @Suppress("UNCHECKED_CAST")
    fun get(kind: String, code: String): Map<String, Any?>? {
        val f = File(File(root, kind), code)
        if (code.contains('/') || !f.exists()) return null
        return runCatching { ObjectInputStream(f.inputStream().buffered()).use { it.readObject() as Map<String, Any?> } }
            .getOrNull()
    }

    fun drop(kind: String, code: String) {
        File(File(root, kind), code).delete()
    }
}
