package network.cardinal.client

/** Where the setup walkthrough stands. */
sealed interface SetupStep {
    /**
     * Steps with nothing to carry are single data objects, so every Start equals every other
     * Start.
     */
    data object Start : SetupStep

    data object Recover : SetupStep

    /** Showing a brand-new phrase. */
    data class NewWords(val back: Back) : SetupStep

    /** Words entered so far, with the spot checks to ask against them. */
    data class Words(val words: List<String>, val ask: List<Int>) : SetupStep

    /** Pairing read another device's invitation. */
    data class Pairing(val code: String, val said: String? = null) : SetupStep
    /**
     * Like NewWords, this step carries a Back value along.
     */
    data class PairAgain(val back: Back) : SetupStep
    data class NameDevice(val offered: String) : SetupStep

    data class Reading(val now: Recovering) : SetupStep

    /** Answering spot checks against words already entered. */
    data class Check(val ask: List<Int>) : SetupStep
}
