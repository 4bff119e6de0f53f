/*
 * Turns the guardian replies from Records into the texts and display models of the guardian and
 * recovery screens. Each builder reads one reply, puts 0, false or an empty list where a field is
 * missing, and picks a sentence for each case. It hands the results to Mine, Guarding, Recovering,
 * Back or Recovered. Waits are measured against a "now" that is passed in or taken from the reply.
 * waitText and waitWords give every duration the same wording. The functions keep no state between
 * calls.
 */
package network.cardinal.client

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import network.cardinal.client.wire.Records

// Fixed words of the guardian screens.
const val ASK_FOR_INVITATION = "Ask one of your guardians for a recovery invitation. They make it in Cardinal, under People you guard, and send it to you or show it to you. Paste or type it here."

const val ANOTHER_HOW = "Paste another guardian's recovery invitation, or, if they are here with you, make one for them to take up in Cardinal."

const val HERE_SAYS = "They take it up in Cardinal, under New chat › Use an invitation, or by scanning it, and choose whom it is for. Only someone who guards you can use it; anyone else's device tells them so, and sends nothing back."

const val WHOM_SAYS = "This is the new device of someone you guard, here with you. Choose who they are. Their device then shows five words for them to read to you."

const val READ_HOW = "Out loud, face to face or by voice, so they know it is you. Each of them types these five words before agreeing, and again before confirming, after the wait you chose."

const val OBJECTED_NOW = "Your guardians now wait twice as long. Tell them it is not you."

const val ASK_GUARDIAN_WHY = "Someone you trust, who would know it is really you. They are asked on their own device; once they accept, you can choose them. Nobody is told who your other guardians are."

const val CHOOSE_WHY = "People you trust who accepted being your guardian. Nobody is told who the others are. More than half of them must agree before anyone can take your place, and only after a wait you choose."

const val FROZEN = "Your identity is frozen: it was told two things that cannot both be true, so nothing can change it now. Start again with a new identity, and have each of your contacts recognize it in person."

/**
 * LOST is also quoted word for word inside recoveryInvitationSays, so a change to one must be made
 * in the other too.
 */
const val LOST = "I lost my devices, and my guardians can help"

const val LOST_HOW = "What they wrote before then is kept. Anything written with them after that is set aside, since someone else may have them now."

const val NEW_WORDS_SAY = "Your old 24 words no longer work. These are the only way back in if you lose all your devices again. They will not be shown again."

const val NO_ACCOUNT_YET = "It comes back once a guardian who holds it and this device are in touch, so waiting a little may be enough. Going on without it starts you with an empty account, for good: no contacts, conversations or settings come back."

const val NO_ONE_TO_GUARD = "Guardians are people you trust. Invite someone first."

const val OBJECTED = "You said it is not you, so your guardians wait twice as long."

const val PAIR_AGAIN_HOW = "The recovery kept none of your old devices, always-on ones included, since nobody could tell which of them someone else might hold. Pair each one you still have again, as a new device, from Your devices. Forget any that was lost."

const val RECOVERY_TAKEN_UP = "That is the new device of someone you guard. Their recovery is under People you guard, on Your devices."

// Screens that show guardians.
fun showsGuardians(screen: Screen): Boolean =
    screen == Screen.Devices || screen == Screen.Part(SettingsPart.RECOVERY)

// Your own guardians, your pending changes of them, and recoveries of you.
fun mineFrom(m: Records.Replies.Guardians, now: Long = System.currentTimeMillis()): Mine {
    val names = m.names
    val count = m.guardians
    // waitText uses the reply's own delayText and only spells out delay, in seconds, when that
    // text is empty.
    val wait = waitText(m.delayText, m.delay)
    // With no guardians the text invites the user to choose some; otherwise it lists the names, or
    // gives just a count when the reply has no names.
    val text = if (count == 0L) {
        "If you lose every device and your 24 words, people you trust can give you back who you are. Ask a few of them, and once they accept, choose them as your guardians."
    } else {
        val who = if (names.isEmpty()) "$count guardians" else andList(names)
        val t = m.threshold
        // A threshold at or above the count means every guardian is needed. With 3 guardians and
        // threshold 3 this takes the "all of them" form; with threshold 2 it reads "any 2 of
        // them". A single guardian drops the ", all of them," insert.
        if (t >= count) {
            val all = if (count == 1L) "" else ", all of them,"
            "$who$all can give you back who you are, after $wait."
        } else {
            "$who: any $t of them can give you back who you are, after $wait."
        }
    }
    val changing = m.changes.map { c ->
        val until = c.waitsUntilMs
        // The remaining milliseconds are rounded up to whole seconds, so 1,001 ms left becomes 2
        // seconds and a running wait never reads 0. A null or past waitsUntilMs says the change
        // can be confirmed now.
        val whenSaid = if (until != null && until > now) {
            "They can confirm it in about ${waitWords((until - now + 999) / 1000)}."
        } else {
            "They can confirm it now."
        }
        // Missing names become an empty list, and a missing needed count shows as 0.
        MyChange(
            "A change of your guardians to ${andList(c.names ?: emptyList())}, any ${c.threshold} of them, waits for your guardians: ${c.confirmed} of the ${c.needed ?: 0L} needed confirmed. $whenSaid Until then your guardians stay as they are.",
            c.fingerprint,
            c.objected,
        )
    }
    // listOfNotNull keeps only the groups that have names; when both are empty, the field built
    // from this list is null rather than an empty string.
    val said = listOfNotNull(
        if (m.ready.isEmpty()) null else "Accepted, and can be chosen: ${andList(m.ready)}.",
        if (m.asked.isEmpty()) null else "Asked, with no answer yet: ${andList(m.asked)}.",
    )
    // A recovery already in effect gets false and false for its last two arguments; one still
    // under way gets true together with whether this device objected.
    val recoveries = m.recoveries.map { r ->
        val print = r.fingerprint
        if (r.inEffect) {
            MyRecovery(print, "Your guardians gave you back who you are, on the new device that showed “$print”.", false, false)
        } else {
            MyRecovery(
                print,
                "Someone asked your guardians to recover who you are, on a new device that shows “$print”: ${r.endorsed} of them agreed, ${r.confirmed} confirmed. If it is not you, say so here, and tell your guardians.",
                true,
                r.objected,
            )
        }
    }
    // The argument order must match Mine's constructor. Each copyFull entry becomes a line saying
    // that holder's copy stopped updating.
    return Mine(
        text,
        count,
        changing,
        if (said.isEmpty()) null else said.joinToString(" "),
        m.copyFull.map { "$it holds as much of your account as a guardian takes: their copy no longer updates." },
        m.frozen,
        recoveries,
    )
}

/**
 * Uses the same reply and the same wait wording as mineFrom, but leaves out changes, recoveries
 * and the frozen state.
 */
fun guardiansNowFrom(m: Records.Replies.Guardians): GuardiansNow =
    GuardiansNow(m.asked, m.ready, m.names, m.guardians, waitText(m.delayText, m.delay))

// How many words were typed, counting runs of letters.
fun typedWords(text: String): Int =
    text.split(Regex("[^\\p{L}]+")).count { it.isNotEmpty() }

fun askedToGuard(name: String): String =
    "$name asked you to be their guardian. If they lose every device and their words, you and their other guardians can give them back who they are."

fun accepted(name: String): String =
    "You accepted. $name can now choose you as a guardian."

fun noLongerNeeds(name: String): String =
    "$name no longer needs you as a guardian."

/**
 * For example, an empty text with 7200 seconds gives "2 hours".
 */
private fun waitText(text: String, secs: Long): String = text.ifEmpty { waitWords(secs) }

/**
 * A wait in words, from whole seconds. Under two minutes it stays in seconds, so 60 reads "60
 * seconds"; after that it is in minutes, then hours under two days, then days, each rounded to
 * the nearest whole one. One of a unit reads "1 minute", not "1 minutes".
 */
fun waitWords(secs: Long): String {
    fun of(n: Long, unit: String) = if (n == 1L) "1 $unit" else "$n ${unit}s"
    return when {
        secs < 120 -> of(secs, "second")
        // Adding half a unit before integer division rounds to the nearest unit: 150 seconds gives
        // (150+30)/60 = 3 minutes, and 7199 seconds gives 120 minutes.
        secs < 120 * 60 -> of((secs + 30) / 60, "minute")
        // 90,000 seconds gives (90000+1800)/3600 = 25 hours; from 172,800 seconds on, the result
        // is in days.
        secs < 48 * 3600 -> of((secs + 1800) / 3600, "hour")
        else -> of((secs + 43_200) / 86_400, "day")
    }
}

// The names of your trusted contacts, the people who can be asked to be your guardian.
fun trustedNames(reply: Records.Replies.Contacts): List<String> =
    reply.contacts.filter { it.trusted && it.name.isNotEmpty() }.map { it.name }

/**
 * Text given in the record wins: it is trimmed and gets a full stop if it lacks one. Otherwise the
 * standard sentence is built, with "Someone" for a blank name.
 */
private fun noLongerLine(n: Records.NoLongerNeeded): String {
    val given = n.text.trim()
    if (given.isNotEmpty()) return if (given.endsWith(".")) given else "$given."
    return noLongerNeeds(n.name.ifEmpty { "Someone" })
}

fun guardingFrom(reply: Records.Replies.Guarding): Guarding {
    val now = reply.nowMs
    // Every guarded person is built against the reply's own nowMs rather than this device's clock,
    // so all waits in one reply are measured from the same instant.
    val people = reply.guarding.map { g -> guardedFrom(g, now) }
    val named = reply.namedInChange
    return Guarding(
        reply.asked,
        reply.accepted.map {
            // namedInChange marks people who accepted and were then named in a pending change.
            // Their line says the change awaits confirmation instead of saying they have not
            // chosen this user yet.
            if (named.contains(it)) {
                "You accepted guarding $it, and they named you in a change of their guardians, which waits for their guardians now to confirm it."
            } else {
                "You accepted guarding $it. They have not chosen you yet."
            }
        },
        people,
        reply.noLongerNeeded.map { noLongerLine(it) },
    )
}

/**
 * An empty warning becomes null. Changes whose inEffect is true are dropped, while null or false
 * ones stay listed as asks.
 */
private fun guardedFrom(g: Records.Guarded, now: Long): Guarded {
    val name = g.name
    return Guarded(
        name,
        "$name: one of ${g.guardians} guardians, any ${g.threshold} of them after ${waitText(g.delayText, g.delay)}.",
        if (g.accountCopy) "You hold a sealed copy of $name's account, which you cannot read, to give back if they recover." else null,
        g.recoveries.map { r -> helping(name, g.threshold, r, now) },
        g.warning?.ifEmpty { null },
        g.never.map { "You said never to confirm the recovery “$it”." },
        g.changes.filter { it.inEffect != true }.map { c -> changeAsked(name, c, now) },
    )
}

/**
 * The second value of each state pair is the Heed action the card offers; null means no button.
 */
private fun helping(name: String, threshold: Long, r: Records.Recovery, now: Long): Helping {
    val caution = r.caution?.ifEmpty { null }
    // A recovery in effect returns early, with empty fingerprint and state texts and with no
    // objection, action or prompt.
    if (r.inEffect) {
        return Helping(r.fingerprint, "$name is back, on their new device.", "", "", null, null, caution)
    }
    // The branches are checked in order: keepsKeys wins over anything this guardian already did,
    // and having confirmed wins over having agreed.
    val (state, act) = when {
        // Keeping old devices is never agreed to, whatever else has happened so far.
        r.keepsKeys == true ->
            "Someone asked to recover $name keeping some of their old devices. Guardians never agree to that: someone else may be trying to take their identity." to null
        r.confirmedByMe == true ->
            "$name is recovering on a new device. You confirmed; ${r.confirmed} of the $threshold needed have." to null
        // An agreed recovery still pending waits for confirmFromMs; once that time passes or is
        // unknown, Confirm is offered. For example, 61,500 ms left rounds up to 62 and reads "62
        // seconds".
        r.endorsedByMe == true && r.pending == true -> {
            val from = r.confirmFromMs
            if (from != null && from > now) {
                val wait = waitWords((from - now + 999) / 1000)
                "$name is recovering on a new device, and enough of their guardians agreed. You can confirm in $wait, after checking with $name again." to null
            } else {
                "$name is recovering on a new device, and the wait is over. Confirm it only if it is still them: check with them again." to Heed.Confirm
            }
        }
        // This covers agreeing without a pending flag, so no action is offered until the reply
        // marks the recovery pending.
        r.endorsedByMe == true ->
            "$name is recovering on a new device. You agreed; ${r.endorsed} of the $threshold needed have." to null
        else ->
            "$name is recovering on a new device: ${r.endorsed} of the $threshold needed agreed. Agree only once $name has read you, themselves, the five words their new device shows." to Heed.Endorse
    }
    return Helping(
        r.fingerprint,
        null,
        "The new device shows “${r.fingerprint}”.",
        state,
        if (r.objected) "One of $name's own devices said it is not them, so the wait is twice as long." else null,
        act,
        caution,
    )
}

/**
 * ask is true only in the last branch, when this guardian has not confirmed and no future
 * confirmFromMs holds the change back.
 */
private fun changeAsked(name: String, c: Records.GuardianChange, now: Long): ChangeAsked {
    val asks = "$name asked to change their guardians: ${c.guardians} guardians, any ${c.threshold} of them after ${waitText(c.delayText, c.delay)}."
    val (state, ask) = when {
        c.confirmedByMe == true -> "You confirmed; ${c.confirmed} have." to false
        // A confirmFromMs that is null or already past falls through to asking for confirmation.
        c.confirmFromMs != null && c.confirmFromMs!! > now ->
            "You can confirm it in ${waitWords((c.confirmFromMs!! - now + 999) / 1000)}, after checking with $name that they asked." to false
        else -> "Confirm it once $name tells you they asked for it." to true
    }
    // An empty caution or fingerprint becomes null.
    return ChangeAsked(
        "$asks $state",
        if (c.objected) "One of $name's own devices objected, so the wait is twice as long." else null,
        ask,
        c.caution?.ifEmpty { null },
        c.fingerprint.ifEmpty { null },
    )
}

// Milliseconds until the soonest wait of those you guard is over, or null when none is waiting.
fun nextWait(reply: Records.Replies.Guarding): Long? {
    // Collects each confirmFromMs of both recoveries and changes across all guarded people, keeps
    // those still ahead of nowMs, and returns the smallest gap. For example, now+5000 and
    // now+90000 give 5000.
    val now = reply.nowMs
    return reply.guarding
        .flatMap { g -> g.recoveries.mapNotNull { it.confirmFromMs } + g.changes.mapNotNull { it.confirmFromMs } }
        .filter { it > now }
        .minOrNull()
        ?.let { it - now }
}

fun neverAsk(name: String): String = "Never confirm this recovery of $name?"

fun neverWhy(name: String, print: String): String =
    "Do this when $name tells you this one is not theirs, or that they lost that new device and started over. All your devices keep to it, and it cannot be undone. Its five words: “$print”."

fun recoveryInvitationSays(name: String): String =
    "Send $name this invitation, or show it to them. On their new device they choose “I lost my devices, and my guardians can help” and paste it. Their device then shows five words, which they read to you themselves before you agree."

fun changeWhy(wait: String): String =
    "Choose who your guardians should be, from those who accepted. Your guardians now confirm the change, after $wait; until then they stay your guardians. Someone you name again accepts again first."

// Whether a failed request asks to say whom it is for.
fun asksWhom(error: String?, status: Long? = null): Boolean =
    status == Records.STATUS_NEEDS_FOR || (error?.contains("say whom", ignoreCase = true) == true)

// Where someone stands as your guardian, for the list of chosen and asked.
fun standing(name: String, ready: List<String>, asked: List<String>, now: List<String>): String = when {
    // The lists are checked in order, so a name in ready reads "accepted" even if it also appears
    // in asked or now.
    ready.contains(name) -> "accepted"
    asked.contains(name) -> "asked, no answer yet"
    now.contains(name) -> "your guardian now: kept, they accept again"
    else -> "not asked yet"
}

fun whomTakenUp(name: String): String =
    "That is $name's new device. Their recovery is under People you guard, on Your devices."

// The answers to when the devices were lost; the index is lostAt's choice.
val LOST_WHEN = listOf(
    "I am not sure, or more than a week ago",
    "Within the last hour",
    "Earlier today",
    "Yesterday",
    "In the last week",
)

// The time the devices were lost from, for a LOST_WHEN choice; null when unsure.
fun lostAt(choice: Int, now: Calendar = Calendar.getInstance()): Long? {
    // Works on a clone so the caller's Calendar stays unchanged.
    val at = now.clone() as Calendar
    // Sets the time of day to midnight in the calendar's own time zone.
    fun midnight() {
        at.set(Calendar.HOUR_OF_DAY, 0)
        at.set(Calendar.MINUTE, 0)
        at.set(Calendar.SECOND, 0)
        at.set(Calendar.MILLISECOND, 0)
    }
    when (choice) {
        // Choice 1 gives one hour before now, 2 the start of today, 3 the start of yesterday, and
        // 4 the start of the day seven days back. Choice 0, or any other number, gives null.
        1 -> at.add(Calendar.HOUR_OF_DAY, -1)
        2 -> midnight()
        3 -> { at.add(Calendar.DATE, -1); midnight() }
        4 -> { at.add(Calendar.DATE, -7); midnight() }
        else -> return null
    }
    return at.timeInMillis
}

// The steps of your own recovery, as this device sees them.
fun recoveringFrom(v: Records.Replies.Recover): Recovering {
    // Missing counts read as 0 and missing flags as false.
    val met = v.guardians ?: 0L
    val threshold = v.threshold ?: 0L
    val inEffect = v.inEffect == true
    val asked = v.asked == true
    // held is true only for a positive count of what guardians gave back.
    val held = (v.held ?: 0L) > 0
    val endorsed = v.endorsed ?: 0L
    val confirmed = v.confirmed ?: 0L
    // With no known threshold the counts show bare, such as "2"; with threshold 3 they read "2 of
    // the 3 needed".
    fun of(n: Long) = if (threshold == 0L) "$n" else "$n of the $threshold needed"
    // The steps are in a fixed order. The confirmed and in-effect steps share the inEffect flag,
    // and the agreed step counts as done only once endorsed reaches a non-zero threshold.
    return Recovering(
        v.fingerprint ?: "",
        listOf(
            RecoveryStep(met > 0, when {
                met == 0L -> "No guardian is in touch yet. Their device may be away; it can take a moment."
                met == 1L -> "1 guardian is in touch."
                else -> "$met guardians are in touch."
            }),
            RecoveryStep(asked, if (asked) "Asked: a guardian's device proposed your recovery."
                else "Waiting for a guardian's device to propose your recovery."),
            RecoveryStep(threshold > 0 && endorsed >= threshold, "Agreed: ${of(endorsed)}."),
            RecoveryStep(inEffect, "Confirmed, after the wait: ${of(confirmed)}."),
            RecoveryStep(inEffect, if (inEffect) "In effect: you are you again, once you finish."
                else "In effect once enough of them confirm."),
            RecoveryStep(held, if (held) "Your guardians gave back what they hold of yours, your account among it."
                else "Your account comes back once a guardian who holds it and this device are in touch."),
        ),
        inEffect,
        held,
        !v.lostDevices.isNullOrEmpty(),
    )
}

/**
 * Both reply kinds go through back, so their words and device lists read the same.
 */
fun backFrom(v: Records.Replies.Recover): Back = back(v.words, v.pairAgain, v.lostDevices)

fun backFrom(v: Records.Replies.RecoverFinish): Back = back(v.words, v.pairAgain, v.lostDevices)

/**
 * The words are split on whitespace with blanks dropped, so a null or empty string gives an empty
 * list. Only lost devices with a positive setAside get a line. A device with a null or empty name
 * is shown by its key in hex.
 */
private fun back(words: String?, pairAgain: List<Records.PairAgain>?, lost: List<Records.LostDevice>?): Back =
    Back(
        words.orEmpty().split(Regex("\\s+")).filter { it.isNotEmpty() },
        pairAgain.orEmpty().map { PairAgain(it.name?.ifEmpty { "A device whose name is not remembered" } ?: "A device whose name is not remembered", Id(it.key)) },
        lost.orEmpty().filter { (it.setAside ?: 0L) > 0 }
            .map { "${it.setAside} things written with ${it.name?.ifEmpty { "the device ${toHex(it.key)}" } ?: "the device ${toHex(it.key)}"} are set aside, not kept, since they may not be yours." },
    )

// The line for a contact recovered by guardians, or null when it was not.
fun recoveredLine(name: String, contact: Records.Contact, locale: Locale = Locale.getDefault()): Recovered? {
    // A null or empty recovered text means the contact was not recovered.
    val said = contact.recovered ?: return null
    if (said.isEmpty()) return null
    val newGuardians = contact.recoveredNewGuardians == true
    // The date this device first saw the guardians, kept only when they were not new.
    val seen = contact.recoveredSeen?.takeIf { it > 0 && !newGuardians }
    return recovered(name, said, newGuardians, seen, contact.recoveredDelay, locale)
}

fun recovered(
    name: String,
    said: String,
    newGuardians: Boolean,
    seen: Long?,
    delay: Long?,
    locale: Locale,
): Recovered {
    // A known delay builds a fresh sentence; otherwise the said text is reused. In both cases
    // newGuardians is tested before seen, and recoveredLine already drops seen when the guardians
    // were new. In the seen branch, the "(UTC)" form is replaced before the bare date, so no stray
    // "(UTC)" is left behind.
    val text = when {
        delay != null && newGuardians ->
            "$name was recovered by guardians, after ${waitWords(delay)}. These guardians were new to this device when the recovery came. Check with $name another way."
        delay != null && seen != null ->
            "$name was recovered by guardians they had chosen by ${localDay(seen, locale)}, after ${waitWords(delay)}. If in doubt, check with them in person."
        // The contains check stops the new-guardians note from being added twice when the said
        // text already carries it.
        newGuardians && !said.contains("were new to this device") ->
            "$name $said These guardians were new to this device when the recovery came. Check with $name another way."
        // The UTC date in the said text is shown as this device's local day.
        seen != null ->
            "$name ${said
                .replace("${utcDay(seen)} (UTC)", localDay(seen, locale))
                .replace(utcDay(seen), localDay(seen, locale))}"
        else -> "$name $said"
    }
    return Recovered(text, newGuardians)
}

/**
 * Locale.ROOT and UTC keep this string in yyyy-MM-dd form for UTC, whatever this device's locale
 * or time zone, so it can be found in the said text.
 */
private fun utcDay(ms: Long): String =
    SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(ms))

// The date as this device's language writes it.
private fun localDay(ms: Long, locale: Locale): String =
    DateFormat.getDateInstance(DateFormat.LONG, locale).format(Date(ms))
