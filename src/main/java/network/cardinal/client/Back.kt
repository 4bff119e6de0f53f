/*
 * Bundles three read-only lists, words, pairAgain entries and setAside strings, as one value.
 */
package network.cardinal.client

data class Back(
    val words: List<String>,
    val pairAgain: List<PairAgain>,
    val setAside: List<String>,
)
