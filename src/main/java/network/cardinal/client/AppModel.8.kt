package network.cardinal.client

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Records
import network.cardinal.client.wire.Typed

/**
 * View model of the app: loads the members and calls of a group, answers requests,
 * looks for newly seen always-on devices and shares a group's reach.
 */
class AppModel(application: Application, internal val service: ServiceLink) : AndroidViewModel(application) {

    private companion object

    /** Preferences key of the always-on devices already seen for the signed-in identity. */
    private var whose: String? = null

    /** Members loaded for each call group. */
    private val callMembersSeen = mutableMapOf<Id, Pair<String, List<Member>>>()

    private suspend fun loadMembers(id: ConversationId) {
        // as throws if the service replies with any other record type.
        val e = service.ask(Asks.GroupMembers(id.groupRef)) as Records.Replies.GroupMembers
        val all = e.members.map { memberFrom(it) }
        members = membersShown(all)
        leftTheGroup = leftLine(all)
        takenOutOfGroup = takenOutMembersLine(all)
        // If the conversation is not among people, the role is worked out from a default Moves().
        myRole = roleIn(all, people.firstOrNull { it.id == id }?.moves ?: Moves())
    }

    /** Sends the user's answer to a request waiting on a group. */
    fun answer(about: Waiting, answer: Answer) = act {
        val e = service.ask(Asks.Answer(about.group.groupRef, about.congress, answer)) as Records.Replies.Answered
        if (e.accepted) {
            note = if (e.warming) "Sent, but that peer's reach is still warming — it may not have arrived yet; change the choice to try again"
                   else "Answered: ${answer.verb}"
            refresh()
        } else {
            val name = people.firstOrNull { it.group == about.group }?.name ?: "this group"
            // When waitsFor gives null, the service's complaint is shown instead.
            note = waitsFor(e, name) ?: "Not sent: ${e.complaint}"
        }
    }


    /** Shows a note when the reply says the group is still waiting on something. */
    internal fun tellIfWaiting(reply: Typed, group: Id) {
        val name = people.firstOrNull { it.group == group }?.name ?: "this group"
        waitsFor(reply, name)?.let { note = it }
    }

    /** Reads the always-on devices of the recovery sheet and picks out those not seen before for this identity. */
    private suspend fun lookForNewDevices(status: Records.Replies.Status) {
        // the seen list is kept per identity
        whose = "always-on-key:${status.identity?.let { Id(it).hex } ?: ""}"
        // whose is already switched to this identity before the sheet is asked for. A ServiceError
        // returns early, so haveAlwaysOn and newDevices keep their earlier values.
        val now = try {
            alwaysOnFrom(service.ask(Asks.RecoverySheet()) as Records.Replies.RecoverySheet)
        } catch (_: ServiceError) { return } // nothing to do without a recovery sheet
        haveAlwaysOn = now.isNotEmpty()
        val prefs = getApplication<Application>().getSharedPreferences("cardinal", Context.MODE_PRIVATE)
        val seen = prefs.getStringSet(whose, null)
        if (seen == null) {
            // first look: adopt the current set as seen
            prefs.edit().putStringSet(whose, now.map { it.key.hex }.toSet()).apply()
        }
        // On the first look seen is still null here, so the set just written is not the one passed
        // on.
        newDevices = newAlwaysOn(seen?.mapNotNull(Id.Companion::ofHex)?.toSet(), now)
    }

    /** Marks a new always-on device as seen and sets, per group, whether it lends its reach there. */
    fun shareNewDevice(device: AlwaysOn, changes: List<Pair<Person, Boolean>>) = act {
        // mark the device as seen and drop it from the new ones
        val prefs = getApplication<Application>().getSharedPreferences("cardinal", Context.MODE_PRIVATE)
        // Kotlin's plus builds a new set, so the set returned by getStringSet is never changed in
        // place.
        val seen = prefs.getStringSet(whose, emptySet()) ?: emptySet()
        prefs.edit().putStringSet(whose, seen + device.key.hex).apply()
        newDevices = newDevices.filter { it.key != device.key }
        // Each group is asked on its own. A ServiceError only sets the note and the loop goes on,
        // so a later note replaces an earlier one.
        for ((group, share) in changes) {
            try {
                val r = service.ask(Asks.GroupReach(group.id.groupRef, share)) as Records.Replies.GroupReach
                waitsFor(r, group.name)?.let { note = it }
            } catch (e: ServiceError) { note = e.message }
        }
    }

    /** Sets whether this device lends its reach to the group of the conversation. */
    fun shareHere(id: ConversationId, share: Boolean) = act {
        val reply = service.ask(Asks.GroupReach(id.groupRef, share)) as Records.Replies.GroupReach
        tellIfWaiting(reply, id.id)
    }

    /** Trusted contacts that aren't groups, leaving out the names in [but]. */
    fun trusted(but: Set<String> = emptySet()): List<Person> = people.filter { !it.isGroup && it.trusted && it.name !in but }

    /** Builds the call list and loads the members of each call group. */
    private suspend fun loadCalls(groups: Records.Replies.Groups, direct: List<Person>, them: List<Person>): List<CallGroup> {
        // also hands back g unchanged; membersOf is called here only for its effect.
        val listed = callGroupsFrom(groups, direct, them).map { (g, named) -> g.also { membersOf(g.group, named) } }
        // retainAll on the keys view also removes those entries from the map. It runs after
        // membersOf has been called for every listed group.
        callMembersSeen.keys.retainAll(listed.map { it.group }.toSet()) // forget the members of groups no longer listed
        return callsInOrder(listed)
    }

}
