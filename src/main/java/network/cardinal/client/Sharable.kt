package network.cardinal.client

import network.cardinal.client.wire.Records

/**
 * The contacts a file can be shared with, each as its name, its id and its category: everyone
 * you know but those you refused.
 */
fun sharableFrom(r: Records.Replies.Contacts): List<Triple<String, Id, String>> =
    r.contacts.filter { !it.refused }.map { Triple(it.name, Id(it.identity), it.category) }
