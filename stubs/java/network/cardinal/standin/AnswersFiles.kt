/*
 * Part of the stand-in for Cardinal's service, for running the app on a host: a plain stand-in,
 * not a rebuild of the network node. See stubs/README.md.
 */
package network.cardinal.standin

import java.io.File

/**
 * The answers about files and devices. Files are real files in the folder stand-ins share
 * (`files/<space>/`), so whoever a space is shared with sees the same files:
 * - your own files: the space of your identity, the same on each of your devices;
 * - `People/<name>`: the space of you and that person, made by the first share with them;
 * - `Groups/<name>`: the space of that group.
 * Each space keeps a file's earlier contents in `.versions/<path>/<n>` when it is written over, and
 * what is removed in `.deleted/<id>/` (the file, and `path` saying where it was).
 */
internal fun filesAnswers(standIn: StandIn): Map<String, (Fields) -> Fields> {
    val files = FileAnswers(standIn)
    return mapOf(
        "files" to { a -> files.list(a) },
        "mkdir" to { a -> files.mkdir(a) },
        "move" to { a -> files.move(a) },
        "remove" to { a -> files.remove(a) },
        "copy" to { a -> files.copy(a) },
        "put" to { a -> files.put(a) },
        "save" to { a -> files.save(a) },
        "share" to { a -> files.share(a) },
        "history" to { a -> files.history(a) },
        "restore" to { a -> files.restore(a) },
        "deleted" to { a -> files.deleted(a) },
        "undelete" to { a -> files.undelete(a) },
        "device-rename" to { a -> files.deviceRename(a) },
        "clip-copy" to { a -> files.clipCopy(a) },
        "clip" to { _ -> files.clip() },
    )
}

/** How many whole copies of your files your devices hold: the `copies` of the status. */
internal fun copies(standIn: StandIn): Fields {
    val s = standIn.state
    s.identity ?: return emptyMap()
    val holders = listOf(Triple(s.deviceKey, s.device, true)) + s.devices.map { Triple(it.key, it.name, false) }
    val rows = holders.map { (key, name, mine) ->
        val up = mine || standIn.shared.isOnline(hex(key))
        mapOf(
            "checking" to false, "counted" to true, "key" to key, "missed" to 0L, "name" to name, "online" to up,
            "state" to if (up) "whole" else "behind", "this" to mine,
            "reason" to if (up) null else "not online",
        )
    }
    return mapOf(
        "blobs" to FileAnswers(standIn).mine().walkTopDown().count { it.isFile && !it.path.contains("/.") }.toLong(),
        "count" to rows.count { it["state"] == "whole" }.toLong(), "eligible" to rows.size.toLong(),
        "holders" to rows, "interval_ms" to 60_000L, "now" to System.currentTimeMillis(), "older_than_ms" to 0L,
    )
}

/** Where a path in Cardinal's files lies: the folder of its space, and the path within it. */
private class Spot(val space: File, val rel: String, val place: Fields) {
    val file: File get() = if (rel.isEmpty()) space else File(space, rel)
    val versions: File get() = File(space, ".versions/$rel")
}

private class FileAnswers(private val standIn: StandIn) {
    private val state get() = standIn.state
    private val shared get() = standIn.shared

    private fun identity(): ByteArray = state.identity ?: throw Refused(1, "set up this device first")

    private fun space(name: String): File = File(shared.root, "files/$name").also { it.mkdirs() }

    fun mine(): File = space(hex(identity()))

    /** The space of you and [other]: the same folder for both. */
    private fun pair(other: ByteArray): File = space(listOf(hex(identity()), hex(other)).sorted().joinToString("-"))

    private fun contactNamed(name: String): Contact =
        state.contacts.values.firstOrNull { it.name == name && !it.refused } ?: throw Refused(1, "no one here is called $name")

    private fun groupNamed(name: String): Group =
        state.groups.values.firstOrNull { it.name == name } ?: throw Refused(1, "you are in no group called $name")

    /** The spot [path] names; a category itself is no spot. */
    private fun spot(path: String?): Spot {
        val parts = path.orEmpty().trim('/').split('/').filter { it.isNotEmpty() }
        if (parts.any { it == "." || it == ".." || it.startsWith(".") }) throw Refused(1, "no such file: $path")
        return when {
            parts.size >= 2 && parts[0] == PEOPLE -> {
                val c = contactNamed(parts[1])
                Spot(pair(c.identity), parts.drop(2).joinToString("/"),
                    mapOf("kind" to "shared", "name" to c.name, "who" to c.identity))
            }
            parts.size >= 2 && parts[0] == GROUPS -> {
                val g = groupNamed(parts[1])
                Spot(space(hex(g.id)), parts.drop(2).joinToString("/"),
                    mapOf("kind" to "shared", "name" to g.name, "group" to g.id))
            }
            parts.size == 1 && parts[0] in CATEGORIES -> throw Refused(1, "${parts[0]} holds only the folders Cardinal keeps there")
            else -> Spot(mine(), parts.joinToString("/"), mapOf("kind" to "mine"))
        }
    }

    private fun entry(f: File, extra: Fields = emptyMap()): Fields = mapOf(
        "name" to f.name, "folder" to f.isDirectory, "size" to if (f.isFile) f.length() else null,
        "time" to f.lastModified(), "mine" to true,
    ) + extra

    fun list(a: Fields): Fields {
        val path = (a["path"] as? String).orEmpty().trim('/')
        identity()
        val (files, place) = when (path) {
            PEOPLE -> state.contacts.values.filter { !it.refused && pair(it.identity).list()?.isNotEmpty() == true }
                .map { mapOf("name" to it.name, "folder" to true, "who" to it.identity) } to mapOf("kind" to "category")
            GROUPS -> state.groups.values.map { mapOf("name" to it.name, "folder" to true, "group" to it.id) } to
                mapOf("kind" to "category")
            else -> {
                val s = spot(path)
                if (!s.file.isDirectory) throw Refused(1, "no such folder: $path")
                val here = s.file.listFiles().orEmpty().filter { !it.name.startsWith(".") }.sortedBy { it.name.lowercase() }
                    .map { f -> entry(f, mapOf("versions" to if (f.isFile) versionsOf(s, f.name).toLong() else null)) }
                val top = if (path.isEmpty()) CATEGORIES.map { mapOf("name" to it, "folder" to true, "category" to true) } else emptyList()
                (top + here) to s.place
            }
        }
        return mapOf("files" to files, "path" to path, "place" to place, "more" to false)
    }

    /** How many versions the file [name] in [s] has had, the one there now among them. */
    private fun versionsOf(s: Spot, name: String): Int = current(Spot(s.space, joinedPath(s.rel, name), s.place)).toInt()

    private fun olders(s: Spot): List<Int> = s.versions.list().orEmpty().mapNotNull { it.toIntOrNull() }.sorted()

    /** The number of the version there now: one after the newest earlier one. */
    private fun current(s: Spot): Long = (olders(s).maxOrNull() ?: 0) + 1L

    /** Writes [from]'s bytes to [s], keeping what was there as its newest earlier version. */
    private fun write(s: Spot, from: File) {
        if (s.file.isFile) {
            s.versions.mkdirs()
            s.file.copyTo(File(s.versions, "${(olders(s).maxOrNull() ?: 0) + 1}"))
        }
        s.file.parentFile?.mkdirs()
        from.copyTo(s.file, overwrite = true)
        standIn.changed()
    }

    private fun spotIn(folder: String?, name: String): Spot = spot(listOf(folder.orEmpty().trim('/'), name).filter { it.isNotEmpty() }.joinToString("/"))

    fun mkdir(a: Fields): Fields {
        val path = (a["path"] as? String).orEmpty()
        val s = spot(path)
        if (s.rel.isEmpty() || s.file.exists()) throw Refused(1, "there is already something at $path")
        s.file.mkdirs()
        standIn.changed()
        return mapOf("path" to path)
    }

    fun move(a: Fields): Fields {
        val from = spot(a["from"] as? String)
        val to = spot(a["to"] as? String)
        if (!from.file.exists() || from.rel.isEmpty()) throw Refused(1, "no such file: ${a["from"]}")
        if (to.file.exists()) throw Refused(1, "there is already something at ${a["to"]}")
        to.file.parentFile?.mkdirs()
        if (from.space == to.space) {
            from.file.renameTo(to.file)
            if (from.versions.exists()) { to.versions.parentFile?.mkdirs(); from.versions.renameTo(to.versions) }
        } else {
            from.file.copyRecursively(to.file)
            from.file.deleteRecursively()
        }
        standIn.changed()
        return mapOf("path" to a["to"])
    }

    fun remove(a: Fields): Fields {
        val path = a["path"] as? String
        val s = spot(path)
        if (!s.file.exists() || s.rel.isEmpty()) throw Refused(1, "no such file: $path")
        val id = randomBytes(16)
        val gone = File(s.space, ".deleted/${hex(id)}").also { it.mkdirs() }
        File(gone, "path").writeText(s.rel + "\n" + state.name)
        s.file.renameTo(File(gone, s.file.name))
        standIn.changed()
        return mapOf("path" to path)
    }

    fun copy(a: Fields): Fields {
        val from = spot(a["from"] as? String)
        if (!from.file.isFile) throw Refused(1, "no such file: ${a["from"]}")
        val to = free(spotIn(a["to"] as? String, from.file.name))
        write(to, from.file)
        return mapOf("path" to joinedPath(a["to"] as? String, to.file.name))
    }

    /** [s], or the first of "name (2)", "name (3)"… that is free beside it. */
    private fun free(s: Spot): Spot {
        if (!s.file.exists()) return s
        val name = s.file.name
        val stem = name.substringBeforeLast('.')
        val end = if (name.contains('.')) "." + name.substringAfterLast('.') else ""
        val folder = s.rel.substringBeforeLast('/', "")
        return generateSequence(2) { it + 1 }
            .map { Spot(s.space, listOf(folder, "$stem ($it)$end").filter { p -> p.isNotEmpty() }.joinToString("/"), s.place) }
            .first { !it.file.exists() }
    }

    private fun joinedPath(folder: String?, name: String) = listOf(folder.orEmpty().trim('/'), name).filter { it.isNotEmpty() }.joinToString("/")

    fun put(a: Fields): Fields {
        val from = File(a["from"] as? String ?: throw Refused(1, "put what?"))
        if (!from.isFile) throw Refused(1, "cannot read ${from.path}")
        write(spotIn(a["to"] as? String, from.name), from)
        return mapOf("path" to joinedPath(a["to"] as? String, from.name))
    }

    /** The bytes of [s] as they were at [version], the one there now when that is null or the newest. */
    private fun at(s: Spot, version: Long?): File {
        if (version == null || version == current(s)) return s.file
        return File(s.versions, "$version").takeIf { it.isFile } ?: throw Refused(1, "no version $version of ${s.rel}")
    }

    fun save(a: Fields): Fields {
        val s = spot(a["path"] as? String)
        if (!s.file.isFile) throw Refused(1, "no such file: ${a["path"]}")
        val to = File(a["to"] as? String ?: throw Refused(1, "save to where?"))
        to.parentFile?.mkdirs()
        at(s, a["version"] as? Long).copyTo(to, overwrite = true)
        return mapOf("path" to to.path, "size" to to.length())
    }

    fun share(a: Fields): Fields {
        val c = state.contactOf(a["who"])
        val folder = "$PEOPLE/${c.name}"
        for (p in (a["paths"] as? List<*>).orEmpty()) {
            val from = spot(p as String)
            if (!from.file.isFile) throw Refused(1, "no such file: $p")
            write(free(spotIn(folder, from.file.name)), from.file)
        }
        return mapOf("message" to false, "path" to folder)
    }

    fun history(a: Fields): Fields {
        val s = spot(a["path"] as? String)
        if (!s.file.isFile) throw Refused(1, "no such file: ${a["path"]}")
        val olders = olders(s).map { n ->
            val f = File(s.versions, "$n")
            mapOf("version" to n.toLong(), "current" to false, "device" to state.device, "size" to f.length(), "time" to f.lastModified())
        }
        val now = mapOf(
            "version" to current(s), "current" to true, "device" to state.device, "size" to s.file.length(), "time" to s.file.lastModified(),
        )
        return mapOf("path" to a["path"], "versions" to olders + now, "more" to false)
    }

    fun restore(a: Fields): Fields {
        val s = spot(a["path"] as? String)
        val version = a["version"] as? Long ?: throw Refused(1, "restore which version?")
        val old = File(s.versions, "$version").takeIf { it.isFile } ?: throw Refused(1, "no version $version of ${a["path"]}")
        val bytes = File.createTempFile("restore", null).also { old.copyTo(it, overwrite = true) }
        write(s, bytes)
        bytes.delete()
        return mapOf("path" to a["path"], "version" to current(s))
    }

    /** What was removed from [s]'s space, each as its id, the path it had and its file. */
    private fun gone(s: Spot): List<Triple<ByteArray, String, File>> =
        File(s.space, ".deleted").listFiles().orEmpty().mapNotNull { d ->
            val path = File(d, "path").takeIf { it.isFile }?.readLines()?.firstOrNull() ?: return@mapNotNull null
            val f = d.listFiles().orEmpty().firstOrNull { it.name != "path" } ?: return@mapNotNull null
            Triple(unhex(d.name), path, f)
        }

    fun deleted(a: Fields): Fields {
        val s = spot(a["path"] as? String)
        val here = gone(s).filter { it.second.substringBeforeLast('/', "") == s.rel }.sortedByDescending { it.third.lastModified() }
        return mapOf("path" to a["path"], "more" to false, "files" to here.map { (id, _, f) ->
            mapOf("id" to id, "name" to f.name, "folder" to f.isDirectory, "size" to if (f.isFile) f.length() else null,
                "time" to f.lastModified(), "mine" to true, "by" to File(f.parentFile, "path").readLines().getOrNull(1))
        })
    }

    fun undelete(a: Fields): Fields {
        val path = a["path"] as? String
        val s = spot(path)
        val id = a["id"] as? ByteArray
        val all = gone(s).filter { it.second == s.rel && (id == null || it.first.contentEquals(id)) }
        if (id == null && all.size > 1) throw Refused(1, "several files named ${s.file.name} were deleted: say which")
        val (gid, _, f) = all.firstOrNull() ?: throw Refused(1, "nothing deleted at $path")
        val to = free(s)
        to.file.parentFile?.mkdirs()
        f.renameTo(to.file)
        f.parentFile.deleteRecursively()
        standIn.changed()
        return mapOf("id" to gid, "path" to joinedPath(path.orEmpty().trim('/').substringBeforeLast('/', ""), to.file.name))
    }

    // ---- devices ----

    fun deviceRename(a: Fields): Fields {
        // A stand-in for an older service, which knows no such request, lists it in this file.
        val older = File(standIn.dir, "standin-older")
        if (older.isFile && older.readLines().contains("device-rename")) throw Refused(3, "unknown command: device-rename")
        val key = a["device"] as? ByteArray ?: throw Refused(1, "rename which device?")
        val name = (a["name"] as? String).orEmpty().ifEmpty { throw Refused(1, "a device needs a name") }
        if (key.contentEquals(state.deviceKey)) state.device = name
        else (state.devices.firstOrNull { it.key.contentEquals(key) } ?: throw Refused(1, "no such device")).name = name
        standIn.changed()
        return mapOf("key" to key, "name" to name)
    }

    /**
     * Leaves the text for each of your other devices that is online, in `clips/<device>`, with a post
     * of its own that has that device's app look again; says how many.
     */
    fun clipCopy(a: Fields): Fields {
        val others = shared.devicesOf(identity()).filter { it != hex(state.deviceKey) && shared.isOnline(it) }
        others.forEach {
            shared.put("clips", it, mapOf("text" to a["text"], "from" to state.device, "time" to System.currentTimeMillis()))
            shared.post(it, mapOf("kind" to "clip"))
        }
        return mapOf("devices" to others.size.toLong())
    }

    /** The text last copied to this device from another, and how long ago; nothing when there is none. */
    fun clip(): Fields {
        val c = shared.get("clips", hex(state.deviceKey)) ?: return emptyMap()
        return mapOf(
            "from" to c["from"], "here" to false, "text" to c["text"],
            "seconds" to (System.currentTimeMillis() - (c["time"] as Long)) / 1000,
        )
    }

    companion object {
        const val PEOPLE = "People"
        const val GROUPS = "Groups"
        val CATEGORIES = listOf(PEOPLE, GROUPS)
    }
}
