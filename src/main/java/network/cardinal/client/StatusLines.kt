package network.cardinal.client

import network.cardinal.client.wire.Records

/**
 * Why the app cannot go on with the service that answered [hello]: a service older than
 * [Records.MIN_SERVICE]; null when it will do. Versions are compared part by part as numbers.
 */
fun awayFrom(hello: Records.Replies.Hello): String? {
    val have = hello.version.split('.').map { it.toIntOrNull() ?: 0 }
    val need = Records.MIN_SERVICE.split('.').map { it.toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(have.size, need.size)) {
        val a = have.getOrElse(i) { 0 }
        val b = need.getOrElse(i) { 0 }
        if (a != b) return if (a < b)
            "Cardinal on this phone is ${hello.version}, and this app needs ${Records.MIN_SERVICE} or later."
        else null
    }
    return null
}

/** How far this device is from holding everything it should; null when it holds it all. */
fun syncLine(status: Records.Replies.Status): String? {
    val p = status.progress
    return when {
        p != null && !p.lastError.isNullOrEmpty() -> "Bringing files stopped: ${p.lastError}"
        p != null && (p.filesPending > 0 || p.bytesPending > 0) ->
            "Bringing ${p.filesPending} file${if (p.filesPending == 1L) "" else "s"}, ${sizeWord(p.bytesPending)} to go"
        status.pendingChanges -> "Changes waiting to go to your other devices"
        else -> null
    }
}

/** Changes not yet saved anywhere but here; null when there are none. */
fun notSavedLine(status: Records.Replies.Status): String? =
    if (status.notSaved > 0) "${things(status.notSaved)} not yet saved on another device." else null

/** What emptying the history freed; null when there was nothing to empty. */
fun emptiedLine(bytes: Long, objects: Long): String? =
    if (objects <= 0 && bytes <= 0) null else "Emptied ${things(objects)}, ${sizeWord(bytes)}."
