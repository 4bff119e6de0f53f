package network.cardinal.client

/** How the file listing is ordered. */
enum class Sort(val word: String) {
    /**
     * Entry order fixes each ordinal; word is the label shown.
     */
    Name("Name"),
    Modified("Modified"),
    Size("Size"),
}
