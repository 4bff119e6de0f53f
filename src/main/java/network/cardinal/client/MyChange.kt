package network.cardinal.client

/** Your own saved change: its text, under which key, and whether you objected to it. */
data class MyChange(val text: String, val fingerprint: String, val objected: Boolean)
