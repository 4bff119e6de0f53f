package network.cardinal.client

import android.content.Context
import android.content.SharedPreferences
import java.util.Date

// Remembers, in shared preferences, which card keys have already been told about.
object HostCards {
    private const val KEY = "told"

    private val lock = Any()

    fun told(context: Context): Set<String> = synchronized(lock) {
        (prefs(context).getString(KEY, null) ?: "").lines().filter { it.isNotBlank() }.toSet()
    }

    // adds the keys to what was told and keeps only those still listed
    fun tell(context: Context, keys: Set<String>, listed: Set<String>) = synchronized(lock) {
        val was = told(context)
        // Keys not in listed are dropped, so the stored set stays within current cards. For
        // example, was {a,b}, keys {c} and listed {b,c} give {b,c}.
        val now = (was + keys).filter { it in listed }.toSet()
        // This writes only on change, and commit blocks until the write finishes.
        if (now != was) prefs(context).edit().putString(KEY, now.joinToString("\n")).commit()
    }

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences("hosting-cards", Context.MODE_PRIVATE)
}

/**
 * Every hosting in [h]'s history as a card, in history order — offers
 * and ends, both directions. Only the last card for a host in a given
 * direction is marked [HostCard.newest].
 */
fun cardsOf(h: Hostings): List<HostCard> {
    val cards = h.all.map { e ->
        val state = when {
            // An ended hosting was declined, stopped after being
            // accepted, or withdrawn; an open one is either accepted
            // or just offered.
            e.ended -> if (e.declined) CardState.DECLINED else
                if (e.accepted) CardState.ENDED else CardState.WITHDRAWN
            // Ended is checked first, so a hosting that was accepted and later ended shows as
            // ENDED, not ACCEPTED.
            e.accepted -> CardState.ACCEPTED
            else -> CardState.OFFERED
        }
        HostCard(
            who = e.who,
            name = e.name,
            mine = e.mine,
            state = state,
            offeredAt = e.offeredAt,
            // The date on the card: the answer for accepted, the end
            // for anything ended, the offer for an open one (falling
            // back to the offer when the later time is unknown).
            at = when (state) {
                CardState.OFFERED -> e.offeredAt
                CardState.ACCEPTED -> e.acceptedAt ?: e.offeredAt
                else -> e.endedAt ?: e.offeredAt
            },
            after = e.after,
            endedByThem = e.endedBy != null && sameWho(e.endedBy, e.who),
        )
    }
    // A card is the newest when no later card has the same host and
    // direction.
    return cards.mapIndexed { i, c ->
        c.copy(newest = cards.drop(i + 1).none { it.mine == c.mine && sameWho(it.who, c.who) })
    }
}

/** The cards that belong to one host, in their original order. */
fun cardsWith(cards: List<HostCard>, id: Id): List<HostCard> {
    return cards.filter { sameWho(it.who, id) }
}

/** The live cards whose key is not yet in [told]. */
fun toTell(cards: List<HostCard>, told: Set<String>): List<HostCard> {
    return cards.filter { it.live && !told.contains(it.key) }
}

/** The one line of text a card shows, worded for whichever side made
 * the offer. */
fun cardLine(c: HostCard): String = if (c.mine) when (c.state) {
    CardState.OFFERED -> "You offered to keep ${c.name}'s messages · Waiting"
    CardState.ACCEPTED -> "${c.name} accepted"
    CardState.DECLINED -> "${c.name} declined"
    CardState.WITHDRAWN -> "You took back your offer to ${c.name}"
    CardState.ENDED -> if (c.endedByThem) "${c.name} stopped you keeping their messages"
        else "You stopped keeping ${c.name}'s messages"
} else when (c.state) {
    // The wording changes once a newer card from the same host exists.
    CardState.OFFERED ->
        if (c.newest) "${c.name} offers to keep your messages while you're offline."
        else "${c.name} offered to keep your messages"
    CardState.ACCEPTED -> "✓ ${c.name} keeps your messages"
    CardState.DECLINED -> "You declined ${c.name}'s offer"
    CardState.WITHDRAWN -> "${c.name} took back their offer"
    CardState.ENDED -> if (c.endedByThem) "${c.name} stopped keeping your messages"
        else "You stopped ${c.name} keeping your messages"
}

/** [cardLine] followed by a short form of the card's time, when it has
 * one. [now] is a parameter so callers and tests can fix the clock. */
fun cardSystemLine(c: HostCard, now: Date = Date()): String =
    listOfNotNull(cardLine(c), c.at?.let { whenShort(it, now) }).joinToString(" · ")

/** The notice shown for a host's offer. */
fun offerNotice(name: String): String =
    "$name offers to keep your messages"

/** The chat weave: [messages] with each card whose anchor message is
 * loaded placed right after that message. Cards without an anchor open
 * the chat. Cards whose anchor is not loaded are woven in by offer time:
 * each goes before the first timed message that is not later than it,
 * and whatever is left goes at the end. */
fun chatItems(messages: List<Message>, cards: List<HostCard>): List<ChatItem> {
    val loaded = messages.mapTo(HashSet()) { it.id }
    val anchored = cards.groupBy { it.after?.takeIf(loaded::contains) }
    // Cards with no offer time sort as 0, so they come first. The sort is stable, so ties keep
    // history order.
    val ordered = cards.filter { c -> c.after != null && c.after !in loaded }
        .sortedBy { it.offeredAt ?: 0L }
    val items = mutableListOf<ChatItem>()
    // The null group also holds cards whose anchor is not loaded, so only the anchorless ones are
    // kept here; the rest are placed by the time-ordered pass and would otherwise appear twice.
    items += anchored[null].orEmpty().filter { it.after == null }.map(ChatItem::Card)
    var next = 0
    messages.forEach { m ->
        // Cards offered before this message come first; a message
        // without a time lets none of them through.
        val time = m.time
        // A card goes before a message only when the message is strictly later than its offer.
        // With an offer at 100 and messages at 90, 100 and 150, the card lands just before 150. A
        // message without a time releases nothing, but later timed messages still can.
        while (next < ordered.size && time != null && time > (ordered[next].offeredAt ?: 0L)) {
            items += ChatItem.Card(ordered[next++])
        }
        items += ChatItem.Said(m)
        // Cards anchored here follow the message in history order, after any time-ordered cards
        // released just before it.
        anchored[m.id].orEmpty().forEach { items += ChatItem.Card(it) }
    }
    // Cards offered no earlier than every timed message end the chat, in offer order.
    while (next < ordered.size) items += ChatItem.Card(ordered[next++])
    return items
}
