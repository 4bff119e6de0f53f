package network.cardinal.client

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
