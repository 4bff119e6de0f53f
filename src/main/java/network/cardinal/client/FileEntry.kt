package network.cardinal.client

import network.cardinal.client.wire.Records

/** One entry in a folder listing: a file or a folder. */
data class FileEntry(
    val name: String, val folder: Boolean, val size: Long?, val time: Long?,
    /** A heading, not a saved file. */
    val category: Boolean = false,
    val who: Id? = null,
    val group: Id? = null,
    /** Who added it. */
    val addedBy: String? = null,
) {
    val picture get() = !folder && isPicture(name)
    /**
     * A name without a dot gives an empty extension and is never a PDF. Case is ignored.
     */
    val pdf get() = !folder && name.substringAfterLast('.', "").lowercase() == "pdf"
}

/** A listed file as the files view shows it. */
fun fileFrom(f: Records.File): FileEntry = FileEntry(
    name = f.name,
    folder = f.folder,
    size = f.size,
    time = f.time,
    category = f.category == true,
    who = f.who?.let(::Id),
    group = f.group?.let(::Id),
    addedBy = f.addedBy,
)

/** The conversation a listed folder is shared in: the group's when there is one, else the person's. */
fun conversationOf(f: Records.File): ConversationId? =
    f.group?.let { ConversationId.of(Id(it)) } ?: f.who?.let { ConversationId.with(Id(it)) }
