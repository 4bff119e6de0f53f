package network.cardinal.client

/**
 * A list asked for, and what came of it.
 *
 * An empty list is an answer; a list that could not be fetched is [Failed].
 */
internal sealed interface Asked<out T> {
    /** Asked, and not yet answered. */
    data object Coming : Asked<Nothing>

    /** Answered. Empty means there was nothing. */
    data class Got<T>(val items: List<T>) : Asked<T>

    /** Not answered, and why. */
    data class Failed(val why: String) : Asked<Nothing>
}
