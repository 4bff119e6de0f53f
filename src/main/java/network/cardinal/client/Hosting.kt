/*
 * Turns the node's hosting records into view data and draws the hosting parts of the client: a
 * person's hosting section, a card for each arrangement, an info sheet and a list of live
 * arrangements. A Records.Replies.Hosting reply goes through hostingsFrom into Hostings, which
 * keeps both the live arrangements and the full history. The composables read that from
 * app.hostings and match people to arrangements by id prefix through sameWho. User actions go back
 * out through app.hostOffer and app.hostEnd, and app.offering names the person whose offer form is
 * open.
 */
package network.cardinal.client

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import network.cardinal.client.wire.Records

const val ANSWER_ON_CARD = "Answer it on its card in your conversation."
const val CANNOT_OFFER =
    "None of your devices can do this now. Leave one plugged in at home, on a network that isn't metered."
/**
 * neighbourLine picks this when at least one of the contact's devices is a neighbour.
 */
const val NEIGHBOUR = "A neighbour: your devices keep in touch with theirs."
const val NOT_NEIGHBOUR = "Not a neighbour: your devices do not keep in touch with theirs."

// One of our devices that could host, as the node describes it.
data class Hostable(
    val name: String,
    /// Reachable from outside, not only through its own sessions.
    val outside: Boolean,
    /// What the device says about itself, read aloud.
    val sees: String,
    /// The services this device can give.
    val services: List<String>,
)

/**
 * The node's hosting reply as the screens use it, where whyNot is null rather than empty so
 * callers can show it with a plain null check.
 */
data class Hostings(
    val can: List<String>,
    /// The arrangements that have not ended.
    val live: List<Hosted>,
    val whyNot: String?,
    val devices: List<Hostable>,
    /// Every arrangement, ended ones included.
    val all: List<Hosted>,
) {
    /**
     * Looks only at live arrangements, so an ended one is never returned; if several match by
     * prefix, the first in node order wins. theirsOf is the same search for arrangements where
     * they host us.
     */
    fun mineOf(who: Id): Hosted? = live.firstOrNull { it.mine && sameWho(it.who, who) }
    fun theirsOf(who: Id): Hosted? = live.firstOrNull { !it.mine && sameWho(it.who, who) }
}

fun hostableFrom(r: Records.Hostable) =
    Hostable(r.name, r.outside, r.sees, r.services)

fun reachedLine(d: Hostable): String =
    if (d.outside) "Reachable from outside" else "Only through its own sessions"

/**
 * Renames "rendezvous" for display, so ["rendezvous", "relay"] gives "Gives: introductions,
 * relay"; with no services it returns null and no line is drawn.
 */
fun servicesLine(d: Hostable): String? {
    val words = d.services.map { if (it == "rendezvous") "introductions" else it }
    return if (words.isEmpty()) null else "Gives: ${words.joinToString(", ")}"
}

fun hostedFrom(r: Records.Hosting) = Hosted(
    who = Id(r.who),
    name = r.name,
    mine = r.mine,
    accepted = r.accepted,
    devices = r.devices,
    envelopes = r.envelopes,
    relayBytes = r.relayBytes,
    waiting = r.waiting,
    sees = r.sees,
    serving = r.serving.map(::hostableFrom),
    ended = r.ended,
    offeredAt = r.offeredAt,
    acceptedAt = r.acceptedAt,
    endedAt = r.endedAt,
    endedBy = r.endedBy?.let(::Id),
    declined = r.declined,
    after = r.after?.let(::Id),
)

/**
 * Builds the list once, so live holds the same Hosted objects as all, minus those marked ended.
 */
fun hostingsFrom(r: Records.Replies.Hosting): Hostings {
    val history = r.hosting.map(::hostedFrom)
    return Hostings(
        can = r.can,
        live = history.filter { !it.ended },
        whyNot = r.whyNot?.takeIf { it.isNotEmpty() },
        devices = r.devices.map(::hostableFrom),
        all = history,
    )
}

// Either id may be a prefix of the other.
fun sameWho(whole: Id, id: Id) =
    !whole.isEmpty() && !id.isEmpty() && (whole.startsWith(id) || id.startsWith(whole))

// What was said back to us about the person, matched by id prefix.
fun saidTo(said: Map<Id, String>, who: Id): String? =
    said.entries.firstOrNull { sameWho(it.key, who) }?.value

fun hostTells(name: String) =
    "$name's trusted contacts will learn where these devices are."

/**
 * What a contact is told now of where your always-on devices are, from the devices the service
 * says it names to them, comma-separated. With [device], that one was just taken out of what they
 * are told. Null when nothing was taken out and it names none, so nothing is said.
 */
fun namedLine(named: String, name: String, device: String? = null): String? {
    // Splits on commas, trims each piece and drops blanks, so " laptop, ,nas " gives two devices
    // and the verb becomes "are"; with one device it is "is".
    val devices = named.split(',').map { it.trim() }.filter { it.isNotEmpty() }
    val told = if (devices.isEmpty()) null
        else "$name is told where ${andList(devices)} ${if (devices.size == 1) "is" else "are"}."
    if (device == null) return told
    // The removal sentence comes first; when nothing is still named, it stands alone.
    return listOfNotNull("$name is no longer told where $device is.", told).joinToString(" ")
}

/**
 * When there are no devices, on stays empty, so no trailing " on" appears.
 */
fun hostedLine(h: Hosted): String {
    val on = if (h.devices.isEmpty()) "" else " on " + h.devices.joinToString(", ")
    // mine is tested before accepted, so our own pending offer never reads as theirs.
    return when {
        h.mine && h.accepted -> "You host ${h.name}$on"
        h.mine -> "You offered to host ${h.name}$on. They have not answered yet."
        h.accepted -> "${h.name} hosts you"
        else -> "${h.name} offers to host you"
    }
}

/**
 * Integer division in decimal megabytes: 1_999_999 bytes gives 1, and anything under 1_000_000
 * gives 0.
 */
fun megabytes(bytes: Long) = bytes / 1_000_000

/**
 * With envelopes 1, relayBytes 2_500_000 and waiting 3, the result is "Up to 1 envelope waiting, 2
 * MB relayed. 3 envelopes waiting now"; when all three are null it returns null.
 */
fun quotaLine(h: Hosted): String? {
    val parts = listOfNotNull(
        h.envelopes?.let { "up to $it envelope${if (it == 1L) "" else "s"} waiting" },
        h.relayBytes?.let { "${megabytes(it)} MB relayed" },
    )
    val quota = if (parts.isEmpty()) null else parts.joinToString(", ").replaceFirstChar { it.uppercase() }
    val waiting = h.waiting?.let { "$it envelope${if (it != 1L) "s" else ""} waiting now" }
    return listOfNotNull(quota, waiting).joinToString(". ").takeIf { it.isNotEmpty() }
}

/**
 * Returns null when the contact has no devices, so neither sentence is shown.
 */
fun neighbourLine(s: Records.Replies.ContactStatus): String? {
    if (s.devices.isEmpty()) return null
    return if (s.devices.any { it.neighbour }) NEIGHBOUR else NOT_NEIGHBOUR
}

@Composable
private fun Dim(text: String) {
    Text(
        text,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
}

@Composable
private fun HostableLines(d: Hostable) {
    Dim(reachedLine(d))
    servicesLine(d)?.let { Dim(it) }
    // An empty self-description is skipped instead of leaving a blank line.
    if (d.sees.isNotEmpty()) Dim(d.sees)
}

@Composable
@Suppress("LongParameterList")
fun HostedCard(
    app: AppModel,
    h: Hosted,
) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(hostedLine(h))
        quotaLine(h)?.let { Dim(it) }
        if (!h.mine) Dim(h.sees)
        h.serving.forEach { d ->
            Text(d.name, style = MaterialTheme.typography.bodyMedium)
            HostableLines(d)
        }
        // An offer from them that has not been answered gets no buttons here, only the pointer to
        // its card.
        if (!h.mine && !h.accepted) {
            Dim(ANSWER_ON_CARD)
            return@Column
        }
        val who = h.who
        // Keyed by who, so a card reused for another arrangement opens out of edit mode.
        var editing by remember(who) { mutableStateOf(false) }
        if (h.mine && editing) {
            // The fields open with what was asked before.
            var envelopes by remember(who) { mutableStateOf(h.envelopes?.toString().orEmpty()) }
            var relay by remember(who) { mutableStateOf(h.relayBytes?.let(::megabytes)?.toString().orEmpty()) }
            // Only digits are kept, so the text always parses unless it is empty or too large for
            // a Long, and then toLongOrNull sends null.
            OutlinedTextField(
                value = envelopes,
                onValueChange = { envelopes = it.filter(Char::isDigit) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Envelopes waiting") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
            )
            OutlinedTextField(
                value = relay,
                onValueChange = { relay = it.filter(Char::isDigit) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("MB relayed") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Edit mode is closed before the call, and the offer is sent again for the same
                // devices with the new limits.
                Button(
                    onClick = {
                        editing = false
                        app.hostOffer(h.who, h.devices, envelopes.toLongOrNull(), relay.toLongOrNull())
                    },
                    modifier = Modifier.weight(1f),
                ) { Text("Offer again") }
                OutlinedButton(onClick = { editing = false }, modifier = Modifier.weight(1f)) { Text("Cancel") }
            }
            return@Column
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            if (h.mine) OutlinedButton(onClick = { editing = true }, modifier = Modifier.weight(1f)) {
                Text("Change the offer")
            }
            // The same call ends an accepted arrangement from either side and withdraws an offer
            // that has not been answered; only the label changes.
            OutlinedButton(onClick = { app.hostEnd(h.who) }, modifier = Modifier.weight(1f)) {
                Text(if (h.accepted) "End hosting" else "Take back the offer")
            }
        }
    }
}

@Suppress("ViewModelForwarding")
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun HostSection(
    app: AppModel,
    person: Person,
) {
    // Nothing is drawn until hostings have loaded.
    val all = app.hostings ?: return
    val theirs = all.theirsOf(person.id.id)
    val mine = all.mineOf(person.id.id)
    // For someone who is not trusted, the section appears only while an arrangement with them is
    // live.
    if (!person.trusted && theirs == null && mine == null) return
    val offering = app.offering == person.id
    // A trusted person with no arrangement gets no section while we have devices and no offer form
    // is open for them.
    if (theirs == null && mine == null && all.devices.isNotEmpty() && !offering) return
    Text("Hosting", fontWeight = FontWeight.Bold)
    theirs?.let { HostedCard(app, it) }
    // While our own arrangement is live, the card and what was said back are all that is shown, so
    // no second offer form can open.
    mine?.let {
        HostedCard(app, it)
        saidTo(app.hostSaid, it.who)?.let { Dim(it) }
        return
    }
    if (!person.trusted) return
    // With no device able to host, the node's reason is shown instead of a form.
    if (all.devices.isEmpty()) {
        all.whyNot?.let { Dim(it) }
        return
    }
    if (theirs == null && mine == null && !offering) return
    if (offering) {
        // Scrolls the offer into view when it opens.
        val requester = remember { BringIntoViewRequester() }
        // Keyed by the person, so the scroll runs once when the form first appears for them.
        LaunchedEffect(person.id) { requester.bringIntoView() }
        Text(offerTitle(person.name), modifier = Modifier.bringIntoViewRequester(requester),
            style = MaterialTheme.typography.titleMedium)
        // Every device starts chosen.
        val names = all.devices.map { it.name }
        // Keyed by the device names as well, so a changed device list starts over with every
        // device chosen.
        var chosen by remember(person.id, names) { mutableStateOf(names.toSet()) }
        for (d in all.devices) {
            val name = d.name
            Check(name, name in chosen) { on ->
                chosen = if (on) chosen + name else chosen - name
            }
            HostableLines(d)
        }
        Text(hostTells(person.name))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            Button(
                onClick = {
                    app.offering = null
                    app.hostOffer(person.id.id, names.filter { it in chosen }, null, null)
                },
                enabled = chosen.isNotEmpty(),
                modifier = Modifier.weight(1f),
            ) { Text("Offer") }
            OutlinedButton(
                onClick = { app.offering = null },
                modifier = Modifier.weight(1f),
            ) { Text("Maybe later") }
        }
    }
}

fun offerTitle(name: String) = "Offer to keep $name's messages"

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HostingInfo(app: AppModel, c: HostCard, h: Hosted, close: () -> Unit) {
    ModalBottomSheet(onDismissRequest = close) {
        Column(
            Modifier
                .padding(horizontal = 24.dp)
                .padding(bottom = 24.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(infoTitle(c), style = MaterialTheme.typography.titleLarge)
            Text(infoGives(c))
            // The devices it serves, or the whole set when it names none.
            val devices = h.serving.map { it.name }.ifEmpty { h.devices }
            if (devices.isNotEmpty()) {
                Text(
                    if (c.mine) "Your devices that keep them" else "${c.name}'s devices that keep them",
                    fontWeight = FontWeight.Bold,
                )
                // Names that look like bare ids are counted instead of listed, so ["nas",
                // "a1b2c3d4"] shows "nas" and "One always-on device".
                val named = devices.filterNot(::looksLikeId)
                for (d in named) Text(d)
                val unnamed = devices.size - named.size
                if (unnamed > 0) Text(if (unnamed == 1) "One always-on device" else "$unnamed always-on devices")
            }
            Expander(if (c.mine) "What you can see" else "What ${c.name} can see") {
                if (h.sees.isNotEmpty()) Dim(h.sees)
                saidTo(app.hostSaid, h.who)?.let { Dim(it) }
            }
            Expander("Technical details") {
                quotaLine(h)?.let { Dim(it) }
            }
            TextButton(onClick = close, modifier = Modifier.align(Alignment.End)) { Text("Close") }
        }
    }
}

@Composable
fun Expander(title: String, content: @Composable () -> Unit) {
    // Keyed by title, so a section with a different title starts closed.
    var open by remember(title) { mutableStateOf(false) }
    Column {
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .toggleable(value = open, role = Role.Button, onValueChange = { open = it }),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(title, Modifier.weight(1f), fontWeight = FontWeight.Bold)
            Icon(
                if (open) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                if (open) "Hide" else "Show",
            )
        }
        if (open) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) { content() }
        }
    }
}

// A bare lowercase hex id of 6 to 16 characters, not a name someone gave.
fun looksLikeId(name: String): Boolean =
    name.length in 6..16 && name.all { it in '0'..'9' || it in 'a'..'f' }

/**
 * mine is tested first, so the OFFERED state only changes the title of an arrangement someone else
 * offers.
 */
fun infoTitle(c: HostCard): String = when {
    c.mine -> "Keeping ${c.name}'s messages"
    c.state == CardState.OFFERED -> "${c.name} offers to keep your messages"
    else -> "${c.name} keeps your messages"
}

fun infoGives(c: HostCard): String =
    if (c.mine) "Your always-on devices keep ${c.name}'s messages while their devices are off, " +
        "and help others reach them."
    else "${c.name}'s always-on devices keep your messages while your phone is off, " +
        "and pass them on when it is back."

/**
 * Same order of cases as hostedLine, in the words the list uses.
 */
fun helpLine(h: Hosted): String = when {
    h.mine && h.accepted -> "You keep ${h.name}'s messages"
    h.mine -> "You offered to keep ${h.name}'s messages"
    h.accepted -> "${h.name} keeps your messages"
    else -> "${h.name} offers to keep your messages"
}

@Composable
fun HostingList(app: AppModel) {
    val all = app.hostings ?: return
    // Checks live, so the text shows too once every arrangement has ended.
    if (all.live.isEmpty()) Dim(
        "You keep nobody's messages, and nobody keeps yours. " +
            "Offer it from someone's Details › Connection.",
    )
    // Our own offers first.
    for (h in all.live.sortedWith(
        Comparator<Hosted> { a, b -> (!a.mine).compareTo(!b.mine) },
    )) {
        // Group conversations are skipped; with no matching person, the row opens a conversation
        // id built from the arrangement's own id.
        val person = app.people.find { !it.isGroup && sameWho(h.who, it.id.id) }
        val id = person?.id ?: ConversationId.with(h.who)
        // Ids that look bare are dropped, and the result is null when nothing is left, so no
        // supporting line is drawn.
        val named = h.serving.map { it.name }.ifEmpty { h.devices }
            .filterNot(::looksLikeId).takeIf { it.isNotEmpty() }
        ListItem(
            headlineContent = { Text(helpLine(h)) },
            modifier = Modifier.clickable { app.show(Screen.Connection(id)) },
            supportingContent = named?.let { d -> { Text(d.joinToString(", ")) } },
            trailingContent = { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null) },
        )
    }
    // The reason is shown only when no device can host, the same condition HostSection uses.
    if (all.devices.isEmpty()) all.whyNot?.let { Dim(it) }
}
