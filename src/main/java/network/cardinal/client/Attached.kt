package network.cardinal.client

/**
 * A file attached to a message, addressable by [index], its position among the
 * message's attachments.
 *
 * [kind] is the file's content type; it is empty when there is none.
 */
data class Attached(
    val name: String,
    val size: Long?,
    val index: Int,
    val messageId: Id,
    val kind: String = "",
) {
    /** What the message shows in place of the file. */
    val line: String
        get() = if (size != null) "$name · ${sizeWord(size)}" else name

    /**
     * Whether [kind] marks this file as a picture.
     */
    val picture: Boolean
        get() = kind.startsWith("image/")
}
