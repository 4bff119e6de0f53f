package network.cardinal.client

import java.io.File

/** Append the words as one line to the said file. */
internal fun appendWords(said: File, words: String): Unit { said.appendText(words + "\n") }
