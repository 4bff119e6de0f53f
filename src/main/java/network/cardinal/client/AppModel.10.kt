package network.cardinal.client

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Records

class AppModel(application: Application) : AndroidViewModel(application) {
    internal val service: ServiceLink

    // My role in each group, keyed by group id.
    private var groupRoles: Map<Id, String> = emptyMap()

    // The group call now ringing in, or null when none is.
    var ring by mutableStateOf<Ring?>(null)
        private set
    // The group's admins on the current call.
    var callAdmins by mutableStateOf(emptyList<String>())
        private set
    // The other present members of the current call's group.
    var callMembers by mutableStateOf(emptyList<Member>())
        private set
    // Which call callMembers was read for, by its id.
    private var callMembersFor: Id? = null
    var onTheCall by mutableStateOf(emptySet<Id>())
        private set
    // Whether the tap-to-pick sheet of people to add to a call is open.
    var callPeopleOpen by mutableStateOf(false)
    // Which call-adding sheet is showing, and whom it has collected so far.
    var callSheet by mutableStateOf(CallSheet.NONE)
    var callPicked by mutableStateOf(emptyList<String>())

    private var answering = false

    // Adds the picked people to the call's group, then rings them into the call.
    fun addToCall(who: List<String>) {
        act {
            val g = callGroup ?: return@act
            val chosen = picked(who)
            // With nobody picked, nothing is added and nobody is rung.
            if (chosen.isEmpty()) return@act
            service.ask(Asks.GroupAdd(g.ref, chosen.map { it.id.ref }))
            service.ask(Asks.CallStart(group = g.ref, ring = chosen.map { it.id.ref }))
            // Read the members again on the next refresh.
            callMembersFor = null
        }
    }

    fun ringMember(m: Member) {
        act {
            val g = callGroup ?: return@act
            service.ask(Asks.CallStart(group = g.ref, ring = listOf(m.id.ref)))
            setNote("Ringing ${m.name}")
        }
    }

    // Saves a name for the group; a blank name is sent as none.
    fun keepGroup(id: ConversationId, name: String) {
        act {
            service.ask(Asks.GroupSet(id.groupRef, name.trim().ifEmpty { null }, forCall = false))
            // The note is built from the trimmed name, so a blank name gives an empty one.
            setNote(keptLine(name.trim()))
        }
    }

    /**
     * Gives "" when the id is not a call group or has no stored name.
     */
    fun storedName(id: ConversationId): String =
        calls.firstOrNull { it.id == id }?.stored ?: ""

    fun isCallGroup(id: ConversationId): Boolean =
        calls.any { it.id == id }

    /**
     * Gives "" for a null group or a group with no known role.
     */
    fun roleIn(group: Id?): String =
        group?.let { groupRoles[it] } ?: ""

    // Refreshes the state of the current group call; with no group call, clears it.
    private suspend fun groupCallFrom(now: CallNow?) {
        val group = now?.group
        if (now == null || group == null) {
            ring = null; callAdmins = emptyList(); callMembers = emptyList()
            onTheCall = emptySet(); callMembersFor = null
            // Only a missing call closes the people sheets; a call without a group keeps them
            // open.
            if (now == null) { callPeopleOpen = false; callSheet = CallSheet.NONE }
            return
        }
        // The members are read once per call, and again while the people sheet is open.
        if (!(callMembersFor == now.id && !callPeopleOpen)) {
            val members = membersOf(group, null)
            // An empty read leaves the old list and callMembersFor unchanged, so the next refresh
            // reads again.
            if (members.isNotEmpty()) {
                // Only the others still present: not me, not those who left or were taken out.
                callMembers = members.filter { !it.you && !it.left && !it.takenOut }
                callMembersFor = now.id
            }
        }
        onTheCall = now.onTheCall
        callAdmins = now.admins
        // Name a call's own group after its members.
        if (now.forCall && callMembers.isNotEmpty()) {
            // A null from callGroupShown keeps the earlier callName.
            callGroupShown(callMembers)?.let { callName = it }
        }
        // Any state other than "ringing" clears the ring, even while a call is present.
        if (callState != "ringing") { ring = null; return }
        ring = Ring(
            callName ?: "",
            now.callerName,
            callMembers.filter { it.id != now.callerId }.map { it.name },
            callAdmins, now.joins, now.reach,
            now.callerPicture,
        )
    }

    fun answerRing(reach: Boolean?) {
        answering(reach, true)
    }

    // Answers the current call; it joins only when both the shown ring and the call allow it.
    private fun answering(reach: Boolean?, shown: Boolean) {
        act {
            val reply = service.ask(Asks.Call()) as Records.Replies.Call
            val now = reply.call?.let { callNowFrom(it) }
            // Joining needs all three: a shown ring, the ring's joins and the freshly read call's
            // joins. Any missing value counts as no.
            val joins = shown && ring?.joins == true && now?.joins == true
            // When not joining, null is sent rather than false.
            service.ask(answerWith(now?.inGroup == true, false, if (joins) true else null, reach))
        }
    }
}
