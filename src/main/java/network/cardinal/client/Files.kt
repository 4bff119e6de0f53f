package network.cardinal.client

/** A path inside Cardinal's files: [name] within [folder], where "" is the top. */
fun joined(folder: String, name: String): String = if (folder.isEmpty()) name else "$folder/$name"

/** The endings of the pictures a thumbnail can be made of. Case is ignored. */
private val PICTURES = setOf("jpg", "jpeg", "png", "gif", "webp", "bmp", "heic", "heif")

/** Whether a file of this name is a picture, by its ending. A name without a dot is not. */
fun isPicture(name: String): Boolean = name.substringAfterLast('.', "").lowercase() in PICTURES

/** A size in bytes, in words: "800 B", "1.5 kB", "12 MB", "3.2 GB". */
fun sizeWord(size: Long): String {
    if (size < 1000) return "$size B"
    val units = listOf("kB", "MB", "GB", "TB")
    var n = size / 1000.0
    var i = 0
    while (n >= 1000 && i < units.lastIndex) { n /= 1000; i++ }
    // One decimal below ten, none above.
    return if (n < 10) "%.1f %s".format(n, units[i]) else "%.0f %s".format(n, units[i])
}
