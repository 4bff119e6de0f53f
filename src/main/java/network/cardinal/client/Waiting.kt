package network.cardinal.client

import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Records
import network.cardinal.client.wire.Ref
import network.cardinal.client.wire.Typed

// What a waiting call shows: its lines and the answers it offers.
data class Waiting(
    val lines: List<String>,
    val answers: List<Answer>,
    val refusing: Boolean = false,
) {
    // The first line.
    val line: String get() = lines.first()

    // The words of the first answer.
    val yes: String get() = answers.first().words
}

/** Group offers that wait in the people list; with call groups, an offer for a call waits with the calls. */
fun offersWaiting(groups: Records.Replies.Groups, api: Int): List<Records.Offer> =
    groups.offers.filter { api < CALL_GROUPS_API || it.forCall != true }

/** An offer to join a group: join, sharing this phone's reach there when that is asked, or decline. */
fun offerFrom(o: Records.Offer): Waiting {
    val group = Ref.Id(o.group)
    val reach = reachFrom(o.reach)
    val lines = listOfNotNull(
        "${o.from} added you to ${o.name}.",
        if (reach.ask) notConnected(reach.who, reach.what) else null,
    )
    val joins = if (reach.ask) listOf(
        Answer(JOIN_SHARING, Asks.GroupJoin(group, true)),
        Answer(JOIN_NOT_SHARING, Asks.GroupJoin(group, false)),
    ) else listOf(Answer(JOIN, Asks.GroupJoin(group)))
    return Waiting(lines, joins + Answer(DECLINE, Asks.GroupDecline(group)))
}

/** A group whose reach waits on this phone, since people were added to it; null when none waits. */
fun addedFrom(p: Person): Waiting? {
    if (!p.isGroup || !p.reach.ask || p.reach.added.isEmpty()) return null
    return Waiting(
        lines = listOf(
            "${andList(p.reach.added)} joined ${p.name}.",
            notConnected(p.reach.who, p.reach.what),
        ),
        answers = listOf(
            Answer(SHARE, Asks.GroupReach(p.id.groupRef, true)),
            Answer(DO_NOT_SHARE, Asks.GroupReach(p.id.groupRef, false)),
        ),
    )
}

/** Someone introduced to you, or asking to meet you through a group. */
fun introductionFrom(i: Records.Introduction): Waiting {
    val id = Ref.Id(i.id)
    val line = if (i.group != null) "${i.name}, in ${i.group}, asks to meet you."
    else "${i.from} introduces you to ${i.name}."
    return Waiting(
        lines = listOfNotNull(line, i.note?.ifBlank { null }),
        answers = listOf(
            Answer(ACCEPT, Asks.IntroductionAccept(id)),
            Answer(DECLINE, Asks.IntroductionDecline(id)),
        ),
    )
}

/** The note for an answer the service holds until someone in [name] is in touch; null when none waits. */
fun waitsFor(reply: Typed, name: String): String? {
    val waiting = when (reply) {
        is Records.Replies.GroupJoin -> reply.waiting
        is Records.Replies.GroupReach -> reply.waiting
        else -> null
    }
    return if (waiting == true) "Your answer waits until someone in $name is in touch." else null
}

/**
 * What someone refused can still see of yours, through the groups you share; null when nothing.
 * Answering either way puts it away.
 */
fun stillSeesFrom(name: String, r: Records.Replies.Contact): Waiting? {
    val groups = r.reach.orEmpty().filter { it.what.isNotEmpty() }
    if (groups.isEmpty()) return null
    return Waiting(
        lines = groups.map { "$name can still see ${andList(it.what)} in ${it.name}." },
        answers = listOf(
            Answer(STOP_SHARING, null, groups.map { Answer(it.name, Asks.GroupReach(Ref.Id(it.group), false)) }),
            Answer(LEAVE_IT, null),
        ),
        refusing = true,
    )
}

const val JOIN = "Join"
const val JOIN_SHARING = "Join and share it"
const val JOIN_NOT_SHARING = "Join without sharing it"
const val DECLINE = "Decline"
const val ACCEPT = "Accept"
const val SHARE = "Share it"
const val DO_NOT_SHARE = "Don't share it"
const val STOP_SHARING = "Stop sharing there"
const val LEAVE_IT = "Leave it"
