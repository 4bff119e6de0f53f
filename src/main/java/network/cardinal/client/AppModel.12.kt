package network.cardinal.client

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Records
import network.cardinal.client.wire.Ref

class AppModel(app: Application) : AndroidViewModel(app) {
    private var waitEnds: Job? = null
    internal val service = ServiceLink(app)

    var rejoin by mutableStateOf<List<Rejoin>>(emptyList())
        private set

    var mine by mutableStateOf<Mine?>(null)
        private set

    var guarding by mutableStateOf<Guarding?>(null)
        private set

    var shownInvitation by mutableStateOf<ShownInvitation?>(null)

    /** Whether the conversation's shared folder exists and has any files in it. */
    private suspend fun holdsFiles(id: ConversationId): Boolean {
        // With no shared folder this is false and the service is never asked.
        val at = sharedFolder(id) ?: return false
        val reply = service.ask(Asks.Files(at)) as Records.Replies.Files
        return reply.files.isNotEmpty()
    }

    fun stopLeaving() {
        setLeaving(null)
    }

    fun leaveGroup(id: ConversationId, admins: List<Id> = emptyList(), anyway: Boolean = false) {
        act {
            setLeaving(null)
            // An empty admin list and a false anyway are both sent as null, not as an empty list
            // or false.
            val reply = service.ask(
                Asks.GroupLeave(
                    id.groupRef,
                    admins.takeIf { it.isNotEmpty() }?.map { it.ref },
                    if (anyway) true else null,
                )
            ) as Records.Replies.GroupLeave
            // The note is set only when the reply names at least one admin.
            reply.admins!!.takeIf { it.isNotEmpty() }?.let {
                setNote(andList(it) + " look after it now")
            }
            show(Screen.People)
        }
    }

    fun rejoinGroup(r: Rejoin) {
        act {
            val back = service.ask(Asks.GroupRejoin(r.group.ref)) as Records.Replies.GroupRejoin
            // The service may send no name back; fall back to the one we knew.
            setNote("You are back in ${back.name.ifEmpty { r.name }}")
        }
    }

    fun askToMeet(id: ConversationId, shown: String) {
        act {
            service.ask(Asks.GroupConnect(id.groupRef, Ref.Typed(shown)))
            setNote("Asked")
        }
    }

    fun introduce(who: String, to: String) {
        act {
            service.ask(Asks.Introduce(Ref.Typed(who), Ref.Typed(to)))
            setNote("Asked $to whether to meet $who")
        }
    }

    private suspend fun loadGuardians() {
        val own = try {
            service.ask(Asks.Guardians()) as Records.Replies.Guardians
        } catch (e: ServiceError) {
            // On a service error mine is cleared, but guarding keeps its last value and no reload
            // is scheduled.
            mine = null
            return
        }
        mine = mineFrom(own)
        val theirs = service.ask(Asks.Guarding()) as Records.Replies.Guarding
        guarding = guardingFrom(theirs)
        // Cancel any pending reload first so at most one timer waits; when nextWait gives null, no
        // reload stays scheduled.
        waitEnds?.cancel()
        // Reload once the next guardian wait is over.
        nextWait(theirs)?.let { ms ->
            waitEnds = viewModelScope.launch {
                delay(ms)
                loadGuardians()
            }
        }
    }

    /**
     * Any failure, not only a ServiceError, gives an empty list, so an error looks the same as
     * having no contacts.
     */
    suspend fun trustedContacts(): List<String> = try {
        trustedNames(service.ask(Asks.Contacts()) as Records.Replies.Contacts)
    } catch (e: Exception) {
        emptyList()
    }

    /**
     * Any failure gives a default GuardiansNow.
     */
    suspend fun guardiansNow(): GuardiansNow = try {
        guardiansNowFrom(service.ask(Asks.Guardians()) as Records.Replies.Guardians)
    } catch (e: Exception) {
        GuardiansNow()
    }
}
