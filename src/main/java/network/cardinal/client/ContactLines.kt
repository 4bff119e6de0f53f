package network.cardinal.client

import network.cardinal.client.wire.Records

/**
 * What a person's chat says about them, from the contact list: how you met, how they were
 * recovered, and why some of their messages cannot be read. Each is null when there is nothing to
 * say, or when they are not among the contacts. They are named as the people list names them.
 */
fun contactLines(
    contacts: Records.Replies.Contacts,
    id: ConversationId,
    people: List<Person>,
): Triple<String?, Recovered?, String?> {
    val contact = contacts.contacts.firstOrNull { Id(it.identity) == id.id }
        ?: return Triple(null, null, null)
    val name = people.firstOrNull { it.id == id }?.name ?: contact.name
    return Triple(
        contact.met?.let { metLine(it) },
        recoveredLine(name, contact),
        contact.unreadable?.ifEmpty { null },
    )
}

/** How you met someone: "Introduced by Ann", "Met in Family", "Met through an invitation". */
fun metLine(m: Records.Met): String = listOfNotNull(
    when (m.how) {
        "invitation" -> "Met through an invitation"
        "introduction" -> "Introduced"
        else -> "Met"
    },
    m.by?.let { "by $it" },
    m.group?.let { "in $it" },
    m.via?.let { "via $it" },
).joinToString(" ")
