/*
 * Part of the stand-in for Cardinal's service, for running the app on a host: a plain stand-in,
 * not a rebuild of the network node. See stubs/README.md.
 */
package network.cardinal.standin

import java.io.File
import java.io.Serializable

/** A question another app handed over, waiting for the owner's answer. */
class KeptQuestion(
    val id: Long,
    val name: String,
    val program: String,
    val asks: String,
    val what: String,
    val role: String? = null,
    /** The spaces it names: each a name and a 32-byte space id. */
    val spaces: List<Pair<String, ByteArray>> = emptyList(),
) : Serializable

/** What the owner let a program do. */
class KeptApproval(
    val id: ByteArray,
    val name: String,
    val program: String,
    val covers: String,
    val space: ByteArray?,
    val change: Boolean,
    val device: String,
    var revoked: Boolean = false,
) : Serializable

/**
 * What the settings put to one stand-in: how long history is kept and what it holds, routers,
 * this network, Bluetooth, and the questions and approvals of other apps. Kept whole in the file
 * `standin-settings.state` in the stand-in's directory, beside its [State].
 */
class SettingsKept : Serializable {
    var keep = "all"
    /** Old versions kept, by space (its id in hex): bytes and how many. */
    val history = HashMap<String, Long>()
    val historyObjects = HashMap<String, Long>()
    /** Every version ever seen, by space, in bytes. */
    val log = HashMap<String, Long>()
    /** The messages last seen in each space: id in hex to its size in bytes. */
    val seen = HashMap<String, HashMap<String, Long>>()
    var routersOn = false
    var routersThisDevice = false
    var networkAnswered = false
    var networkMine = false
    var networkName: String? = null
    var bluetooth = "off"
    val questions = ArrayList<KeptQuestion>()
    var nextQuestion = 1L
    val approvals = ArrayList<KeptApproval>()

    fun write(dir: File) = writeWhole(this, dir, FILE)

    companion object {
        private const val serialVersionUID = 1L
        const val FILE = "standin-settings.state"

        /** What is kept in [dir]; a fresh one when nothing is. */
        fun read(dir: File): SettingsKept = readWhole(dir, FILE) ?: SettingsKept()

        /**
         * Leaves a question from another app in [dir], for a stand-in that starts there later: no
         * request makes one, as apps hand their questions over on connections of their own.
         */
        fun ask(dir: File, name: String, program: String, asks: String, what: String, spaces: List<Pair<String, ByteArray>> = emptyList()) {
            val kept = read(dir)
            kept.questions += KeptQuestion(kept.nextQuestion++, name, program, asks, what, spaces = spaces)
            kept.write(dir)
        }
    }
}
