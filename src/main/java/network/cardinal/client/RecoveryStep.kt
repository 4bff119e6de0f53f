/*
 * Pairs the step's words with a done flag, compared by value.
 */
package network.cardinal.client

data class RecoveryStep(val done: Boolean, val words: String)
