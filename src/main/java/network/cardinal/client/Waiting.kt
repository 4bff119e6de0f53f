package network.cardinal.client

// What a waiting call shows: its lines and the answers it offers.
data class Waiting(
    val lines: List<String>,
    val answers: List<Answer>,
    val refusing: Boolean = false,
) {
    // The first line.
    val line: String get() = lines.first()

    // The words of the first answer.
    val yes: String get() = answers.first().words
}
