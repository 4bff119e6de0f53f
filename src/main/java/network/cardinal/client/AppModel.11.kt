package network.cardinal.client

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Records
import network.cardinal.client.wire.Ref

/**
 * The whole app's state and the things it can do, in one place.
 */
class AppModel(application: Application) : AndroidViewModel(application) {

    private companion object

    /** The link to the service. */
    internal val service: ServiceLink

    /** What leaving the current group would cost, while that is being asked. */
    var leaving: LeaveAsk? by mutableStateOf(null)
        private set

    // ---- Groups ----

    /** Make a new group, then go to it. */
    fun newGroup(name: String, who: List<String>) {
        act {
            // A reply of any other type throws at the cast, so neither refresh nor show runs.
            val v = service.ask(
                Asks.GroupCreate(name.trim(), who.map { Ref.Typed(it) }),
            ) as Records.Replies.GroupCreate
            refresh()
            show(Screen.Chat(ConversationId.of(Id(v.group))))
        }
    }

    /** Add people to a group. */
    fun addPeople(id: ConversationId, who: List<String>) {
        act { service.ask(Asks.GroupAdd(id.groupRef, who.map { Ref.Typed(it) })) }
    }

    /** Take someone out of a group. */
    fun takeOutOfGroup(id: ConversationId, group: String, who: String) {
        act {
            service.ask(Asks.GroupRemove(id.groupRef, Ref.Typed(who)))
            // The note is set only after the removal ask returns; if the ask throws, the note
            // stays as it was.
            note = takenOutLine(who, group)
        }
    }

    /** Change someone's role in a group. */
    fun changeRole(id: ConversationId, group: String, who: String, role: String) {
        act {
            service.ask(Asks.GroupRole(id.groupRef, Ref.Typed(who), role))
            // As with removal, a failed role change leaves the note unchanged.
            note = roleChangedLine(who, role, group)
        }
    }

    /** Post again in the group. */
    fun postAgain(id: ConversationId) {
        act { service.ask(Asks.GroupPostAgain(id.groupRef)) }
    }

    /** Tell the service the group's move has been seen. */
    fun movedSeen(id: ConversationId) {
        act { service.ask(Asks.GroupMovedSeen(id.groupRef)) }
    }

    /** Confirm the given moves for the group. */
    fun confirmMove(id: ConversationId, moves: List<Id>) {
        act { service.ask(Asks.GroupConfirmMove(id.groupRef, moves.map { it.bytes })) }
    }

    /** Ask what leaving would cost, and show it. */
    fun askLeave(group: Person) {
        act {
            // Only a ServiceError from this ask is caught. Any other failure, including a reply of
            // another type failing the cast, leaves the block before leaving is set.
            val base = try {
                val v = service.ask(
                    Asks.GroupLeaving(group.id.groupRef),
                ) as Records.Replies.GroupLeaving
                leaveAskFrom(v, group.name)
            } catch (e: ServiceError) {
                // Fall back to a plain ask with just the id and name.
                LeaveAsk(group = group.id.id, title = group.name)
            }
            // If the group is a call group, load its members and add the call line.
            val call = calls.find { it.id == group.id }
            if (call != null) loadMembers(group.id)
            // leaving is assigned once, after every step above has finished, so observers never
            // see a partly built ask.
            if (call == null) {
                leaving = base
            } else {
                val hasLast = group.lastTime != null
                leaving = base.copy(
                    title = callShownName(call),
                    callLine = leavingCallGroupLine(hasLast, holdsFiles(group.id)),
                )
            }
        }
    }

}
