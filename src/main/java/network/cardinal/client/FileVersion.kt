package network.cardinal.client

import java.io.File
import network.cardinal.client.wire.Records

/** One version of a file, and the [device] it is on. */
data class FileVersion(
    val version: Long,
    val current: Boolean = false,
    val device: String = "",
    val time: Long? = null,
    val size: Long? = null,
    val here: Boolean = true,
    val by: String? = null,
)

/** One version as the service lists it. A version with no number is counted as 0. */
fun versionFrom(v: Records.Version): FileVersion = FileVersion(
    version = v.version ?: 0L,
    current = v.current == true,
    device = v.device ?: "",
    time = v.time,
    size = v.size,
    here = v.here != false,
    by = v.by,
)

/** The versions to show: each number once, the newest first. */
fun versionsShown(versions: List<FileVersion>): List<FileVersion> =
    versions.distinctBy { it.version }.sortedByDescending { it.version }

/**
 * Where an old version of the file at [at] is saved to be opened: a folder of its own under
 * [dir], named by the conversation (if any), the path and the version, holding the file under
 * the last part of its [name].
 */
fun versionFile(dir: File, chat: ConversationId?, at: String, version: Long, name: String): File {
    val whose = chat?.key?.replace(':', '-') ?: "mine"
    val key = Integer.toHexString(at.hashCode())
    return File(dir, "versions/$whose-$key-$version/${File(name).name}")
}
