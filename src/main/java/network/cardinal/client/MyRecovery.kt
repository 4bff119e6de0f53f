package network.cardinal.client

/** Your own recovery record: under which key, its text, whether it carries a warning, and
 *  whether you objected to it. */
data class MyRecovery(val fingerprint: String, val text: String, val warning: Boolean, val objected: Boolean)
