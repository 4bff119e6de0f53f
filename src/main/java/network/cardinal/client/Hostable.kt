package network.cardinal.client

/** A host entry: its name, whether it is outside, what it sees, and
 * the services it offers. */
data class Hostable(
    val name: String,
    val outside: Boolean,
    val sees: String,
    val services: List<String>,
)
