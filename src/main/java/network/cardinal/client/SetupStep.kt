package network.cardinal.client

import network.cardinal.client.wire.Records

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

/** What the pairing step says under its code; null while there is nothing to add. */
fun pairingLine(p: Records.Pairing): String? = pairingLine(p.state, p.error)

/** What the pairing step says under its code, as the last poll found it. */
fun pairingLine(p: Records.Replies.PairStatus): String? = pairingLine(p.state, p.error)

private fun pairingLine(state: String?, error: String?): String? = when (state) {
    "showing" -> "On your other device, open Your devices, add a device, and type this code."
    "joining" -> "Joining your other device…"
    "failed" -> "Joining did not work${error?.ifEmpty { null }?.let { ": $it" } ?: "."} Try again."
    else -> null
}

/** The note once this phone has joined; it says when the phone may also add devices. */
fun joinedLine(p: Records.Replies.PairStatus): String? = when (p.power) {
    "admin" -> "This phone is joined, and can add devices."
    else -> "This phone is joined."
}
