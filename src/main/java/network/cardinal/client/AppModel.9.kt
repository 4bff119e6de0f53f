package network.cardinal.client

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Records

class AppModel(application: Application) : AndroidViewModel(application) {
    private companion object

    val service = ServiceLink(application)
    /** The member snapshot last read for a group, by revision. */
    private val callMembersSeen = mutableMapOf<Id, Pair<String, List<Member>>>()

    /**
     * Members of a group. A cached list is reused only when the given
     * revision matches the one it was read at. A failed read yields an empty
     * list, and an empty list never replaces a known member set.
     */
    private suspend fun membersOf(group: Id, revision: String?): List<Member> {
        // Reuse happens only for a non-null revision equal to the stored one, so a null revision
        // always re-reads from the service.
        revision?.let { rev -> callMembersSeen[group]?.takeIf { it.first == rev }?.let { return it.second } }
        val fresh = try {
            (service.ask(Asks.GroupMembers(group.ref)) as Records.Replies.GroupMembers)
                .members.map(::memberFrom)
        } catch (e: ServiceError) {
            emptyList()
        }
        // An empty or failed read never overwrites the previous snapshot, so a transient error
        // keeps the last known roster.
        if (fresh.isNotEmpty()) callMembersSeen[group] = (revision ?: "") to fresh
        return fresh
    }

    /** Shown name of a call group: computed from roster, else stored. */
    fun callShownName(g: CallGroup): String? {
        val derived = callMembersSeen[g.group]?.second?.takeIf { it.isNotEmpty() }
            ?.let(::callGroupShown)
        return derived ?: g.stored
    }

    /**
     * Resolve a call group for exactly these people: an existing, not offered
     * group with this membership if one appears; else create one, named
     * locally from the roster.
     */
    private suspend fun callGroupOf(chosen: List<Person>): Id {
        // Passing a null revision forces one members request per non-offered group on every
        // resolve.
        val existing = calls
            .filter { !it.offered }
            .map { it to membersOf(it.group, null) }
            .findCallGroup(chosen.map { it.id.id }.toSet())
        existing?.let { return it.group }
        val me = (service.ask(Asks.Me()) as Records.Replies.Me).name
        val alias = callGroupName(me, chosen.map { it.suggestedName() })
        val created = service.ask(
            Asks.GroupCreate(alias, chosen.map { it.id.ref }, true),
        ) as Records.Replies.GroupCreate
        return Id(created.group)
    }

    /** Trusted people whose names are in the list; unknown names are skipped. */
    private fun picked(who: List<String>): List<Person> =
        who.mapNotNull { n -> trusted().firstOrNull { it.name == n } }

    /** Resolve-or-create a group for these people, then call it. */
    fun newGroupCall(who: List<String>) = act {
        if (api < 3) return@act
        val chosen = picked(who)
        // Names that match no trusted person are dropped before this count.
        if (chosen.size < 2) return@act
        service.ask(Asks.CallStart(group = callGroupOf(chosen).ref))
    }

    /** Call this exact saved group again. */
    fun callAgain(g: CallGroup) = act {
        service.ask(Asks.CallStart(group = g.group.ref))
    }

    /**
     * Widen the live two-party call toward these people: resolve or create
     * the group of the current peer plus them, end the live call, and call
     * that group.
     */
    fun widenCall(who: List<String>) = act {
        if (api < 3) return@act
        val with = callWho ?: return@act
        val peer = people.firstOrNull { !it.isGroup && sameWho(with, it.id.id) }
            ?: return@act
        val extras = picked(who)
            .filter { it.id != peer.id }
        val chosen = listOf(peer) + extras
        val group = callGroupOf(chosen)
        // The group is resolved before the live call ends, so a failed lookup or create leaves the
        // two-party call running.
        service.ask(Asks.CallEnd())
        service.ask(Asks.CallStart(group = group.ref))
    }

}
