package network.cardinal.client

// Guardian state: who was asked, who accepted, the people guarded, and who is no longer needed.
data class Guarding(
    val asked: List<String> = emptyList(),
    val accepted: List<String> = emptyList(),
    val people: List<Guarded> = emptyList(),
    val noLongerNeeded: List<String> = emptyList(),
) {
    /**
     * The default instance is empty. One entry in any of the four lists makes it non-empty.
     */
    val empty get() = asked.isEmpty() && accepted.isEmpty() && people.isEmpty() && noLongerNeeded.isEmpty()
}
