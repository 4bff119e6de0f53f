package network.cardinal.client

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.IOException
import kotlinx.coroutines.launch
import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Ref

// This file shows part of the AppModel class: the guardian, recovery and caution actions,
// the on-screen text and finishing state, and the loading of kept changes. The members used
// here but declared in other parts of the class are listed below.
//   private fun setKeptChanges(list: List<KeptChange>)
//   private fun setNeedsSetup(z: Boolean)
//   fun setSetup(step: SetupStep)
//   fun setNote(s: String)
//   suspend fun load()
//   fun setShownInvitation(invitation: ShownInvitation)
//   private fun act(work: suspend () -> Unit)
class AppModel(application: Application) : AndroidViewModel(application) {

    val service = ServiceLink(application)

    /** Send a guardian request to who. Null when it worked, else what to show. */
    suspend fun askGuardian(who: String): String? =
        tried { service.ask(Asks.GuardiansAsk(Ref.Typed(who))) }

    /** Accept a guardian invitation. */
    fun acceptGuarding(who: String) = act {
        val r = service.ask(Asks.GuardingAccept(Ref.Typed(who)))
        // An empty name from the service falls back to who.
        setNote(accepted(r.name.ifEmpty { who }))
    }

    /** Set the guardians, how many of them must agree, and how long they wait. */
    fun setGuardians(
        who: List<String>, threshold: Int, delay: Long, words: String?,
        done: (String) -> Unit,
    ) {
        viewModelScope.launch {
            setGuardiansBody(who, threshold, delay, words, this@AppModel, done)
        }
    }

    /** Object to the change with this fingerprint. */
    fun objectTo(fingerprint: String) = act {
        service.ask(Asks.GuardiansObject(fingerprint))
        setNote("Your guardians now wait twice as long. " +
            "Tell them it is not you.")
    }

    /** Make an invitation for who's new device and show it. */
    fun recoveryInvitation(who: String) = act {
        val code = service.ask(Asks.GuardingInvite(Ref.Typed(who))).code
        setShownInvitation(ShownInvitation(
            "For $who's new device",
            recoveryInvitationSays(who), code))
    }

    /** A guardian's caution, or null when there is none or asking failed. */
    suspend fun caution(who: String): String? = try {
        // Unlike tried, this swallows every Exception, and an empty caution also reads as none.
        service.ask(Asks.GuardingCaution(Ref.Typed(who))).caution.ifEmpty { null }
    } catch (_: Exception) {
        null
    }

    /**
     * Act on a heed and reload when it worked. Returns what went wrong, or null.
     */
    suspend fun heed(
        heed: Heed, who: String, understood: Boolean, words: String,
        fingerprint: String,
    ): String? {
        // A heed that asks for words gets the trimmed words; any other heed gets the fingerprint.
        val req =
            heed.ask(who, understood, if (heed.asksWords) words.trim() else fingerprint)
        val wrong = tried { service.ask(req) }
        if (wrong == null) {
            setNote(heed.done(who))
            // Reloads only on success; on failure the shown state is left as it was.
            load()
        }
        return wrong
    }

    /**
     * Say never to who, then reload whether or not it worked. Returns what went
     * wrong, or null.
     */
    suspend fun never(who: String, fingerprint: String): String? {
        val wrong = tried { neverWrong(who, fingerprint) }
        // Reloads even on failure, so the screen matches the service either way.
        load()
        return wrong
    }

    /**
     * Run work and hand back what to tell the user. Null means it worked.
     */
    private suspend fun tried(work: suspend () -> Unit): String? {
        // Only ServiceError and IOException become text; any other exception still reaches the
        // caller.
        try {
            work()
            return null
        } catch (e: ServiceError) {
            // A ServiceError with no message still yields text, so a failure never reads as null.
            return e.message ?: "That did not work"
        } catch (_: IOException) {
            // Any IOException is shown as the service not running, whatever its cause.
            return "Cardinal is not running"
        }
    }

    /** What recovery said, shown to the user. */
    var recoverSaid by mutableStateOf("")

    /** What finishing said, shown to the user. */
    var finishSaid by mutableStateOf("")

    /** Whether finishing is under way. */
    var finishing by mutableStateOf(false)
        /**
         * Only code in this module can change finishing.
         */
        internal set

    /**
     * Load the kept changes from the recovery state. A finished recovery leads
     * to setup with new words instead; a service error leaves no kept changes.
     */
    private suspend fun loadKept() {
        val now = try {
            service.ask(Asks.Recover())
        } catch (_: ServiceError) {
            // Only a ServiceError clears the kept changes; an IOException propagates to the
            // caller.
            setKeptChanges(emptyList()); return
        }

        // A null finished counts as not finished.
        if (now.finished == true) {
            setSetup(SetupStep.NewWords(backFrom(now)))
            setNeedsSetup(true)
        } else {
            setKeptChanges(keptChangesFrom(now.keptChanges))
        }
    }
}
