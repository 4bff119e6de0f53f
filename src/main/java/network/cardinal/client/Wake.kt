/*
 * Turns a contact's status reply into one line about reaching them, and holds the wording for
 * letting calls ring while the phone sleeps or fill the screen. reachNowLine checks in order: an
 * online device, then a search or a last sighting, then whether any device is known at all.
 */
package network.cardinal.client

import network.cardinal.client.wire.Records

const val REACHABLE_NOW = "Reachable now"

// What reaching the contact reads as: reachable now, being looked for, last
// seen, or not reachable.
fun reachNowLine(s: Records.Replies.ContactStatus): String {
    val devices = s.devices
    val online = devices.filter { it.online }
    // Any online device not on the relay route is enough: one phone plus one relay online still
    // reads as REACHABLE_NOW.
    if (online.isNotEmpty()) return if (online.any { it.route != "relay" }) {
        REACHABLE_NOW
    } else {
        // every online device is a relay.
        "Reachable now, through an always-on device"
    }
    val paths = devices.mapNotNull { it.path }
    // The smallest confirmedSAgo is the most recent sighting; devices without a path or a time
    // drop out, leaving null when none has one.
    val seen = paths.mapNotNull { it.confirmedSAgo }.minOrNull()
    val looking = s.looking || paths.any { it.checking }
    val seenAgo = seen?.let { "last seen ${agoWords(it)}" }
    return when {
        // A search outranks a sighting, so the last-seen words are only appended here.
        looking -> if (seenAgo != null) "Looking for them now, $seenAgo" else "Looking for them now"
        // Capitalised where it stands alone.
        seenAgo != null ->
            if (seenAgo.isEmpty()) seenAgo else seenAgo[0].uppercase() + seenAgo.substring(1)
        // No devices reads as never reached; devices known but none online or seen fall to the
        // last branch.
        devices.isEmpty() -> "Not reached yet"
        else -> "Not reachable now"
    }
}

// How long ago, in words.
fun agoWords(secs: Long): String = if (secs < 60) "just now" else "${waitWords(secs)} ago"

const val SLEEP_RING = "Let Cardinal ring you while the phone sleeps"

const val SLEEP_RING_WHY: String =
    "Once your phone has been asleep a while, Android holds back " +
        "apps like Cardinal, so a call can ring late or not at all. If you allow it, " +
        "Cardinal keeps running while the phone sleeps. It uses a little more battery. " +
        "You can change this in the phone's settings."

const val SLEEP_RING_ALLOW = "Allow"

fun sleepLine(allowed: Boolean): String = if (allowed) {
    "Allowed: Cardinal can ring you while the phone sleeps."
} else {
    "Not allowed: a call may not ring you while the phone sleeps."
}

const val FULL_SCREEN_ALLOW = "Let calls fill the screen"

const val FULL_SCREEN_NOT_ALLOWED = "Not allowed: a call shows as a banner, not over the lock screen."
