package network.cardinal.client

import network.cardinal.client.wire.Records

/** A device we know, with whether it is online. */
data class Device(
    val name: String,
    val note: String,
    val online: Boolean,
    val key: Id,
    /** Set when the device can't be read; `null` otherwise. */
    val unreadable: String? = null,
    /** Set when the device runs old software. */
    val oldSoftware: Boolean = false,
)

/** A device as the status lists it. */
fun deviceFrom(d: Records.Device): Device = Device(
    name = d.name,
    note = listOfNotNull(
        if (d.this_) "This device" else null,
        if (d.power == Records.Device.POWER_ADMIN || d.power == Records.Device.POWER_ROOT)
            "Can manage your other devices" else null,
        d.through?.let { "Reached through $it" },
    ).joinToString(" · "),
    online = d.online,
    key = Id(d.key),
    unreadable = d.unreadable?.let { it.says.ifEmpty { it.reason } },
    oldSoftware = d.oldSoftware == true,
)

/** How many copies of your files your devices hold, in a line. */
fun copiesLine(status: Records.Replies.Status): String {
    val c = status.copies ?: return "Copies are not counted yet"
    return "Whole copies: ${c.count} of ${c.eligible} devices"
}

/** Each device that holds a copy, and how its copy stands, a line each. */
fun holderLines(status: Records.Replies.Status): List<String> =
    status.copies?.holders.orEmpty().map { h ->
        val who = if (h.this_) "${h.name} (this device)" else h.name
        listOfNotNull("$who: ${h.state}", h.reason).joinToString(" — ")
    }
