package network.cardinal.client

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Records

class AppModel(
    application: Application,
    val service: ServiceLink,
) : AndroidViewModel(application) {
    private var following: Job? = null

    fun undoKept(k: KeptChange) = act {
        val r = service.ask(Asks.RecoverUndo(k.to.bytes))
                as Records.Replies.RecoverUndo
        keptChanges = keptChangesFrom(r.keptChanges)
        note = "${k.group} moved on again."
    }

    fun keptSeen(shown: List<KeptChange>) = act {
        val r = service.ask(
            Asks.RecoverKeptSeen(shown.map { it.to.bytes }),
        ) as Records.Replies.RecoverKeptSeen
        keptChanges = keptChangesFrom(r.keptChanges)
    }

    fun keepHistory(keep: String) = act {
        val r = service.ask(Asks.KeepOld(keep)) as Records.Replies.KeepOld
        keepOld = r.keep
    }

    fun emptyHistory(space: Id?) = act {
        val r = service.ask(
            Asks.HistoryEmpty(space?.ref),
        ) as Records.Replies.HistoryEmpty
        emptied = emptiedLine(r.bytes, r.objects)
    }

    // Recovery.
    fun lostDevices() {
        recoverSaid = ""
        setup = SetupStep.Recover
        viewModelScope.launch { takeUpRecovery() }
    }

    // Take up an unfinished recovery. True when one is underway or done.
    private suspend fun takeUpRecovery(): Boolean {
        val now = try {
            service.ask(Asks.Recover()) as Records.Replies.Recover
        } catch (e: Exception) {
            // Any failure of the ask is reported as no recovery underway.
            return false
        }
        // finished may be null; only true counts as done.
        if (now.finished == true) {
            setup = SetupStep.NewWords(backFrom(now))
        } else if (now.underWay) {
            reading(now)
        } else {
            return false
        }
        return true
    }

    private fun reading(now: Records.Replies.Recover) {
        setup = SetupStep.Reading(recoveringFrom(now))
        follow()
    }

    // Follow a running recovery until it finishes.
    private fun follow() {
        // Only one poll loop runs at a time; a second call while it is active does nothing.
        if (following?.isActive == true) return
        following = viewModelScope.launch {
            // The loop ends once setup leaves the Reading step.
            while (setup is SetupStep.Reading) {
                delay(1500)
                // While finishing is set, keep waiting without asking.
                if (finishing) continue
                val now = try {
                    service.ask(Asks.Recover()) as Records.Replies.Recover
                } catch (e: Exception) {
                    // A failed ask is retried after the next 1500 ms wait.
                    continue
                }
                // setup or finishing may have changed while the ask was pending, so check again
                // before writing a step that would override a later one.
                if (setup !is SetupStep.Reading || finishing) continue
                if (now.finished == true) {
                    setup = SetupStep.NewWords(backFrom(now))
                } else if (now.underWay) {
                    setup = SetupStep.Reading(recoveringFrom(now))
                }
            }
        }
    }

    // Start a recovery: with a code, reach the guardian's device first; then
    // take up the recovery. Without a code, invite a guardian here.
    fun startRecovery(code: String?): Job = viewModelScope.launch {
        recoverSaid = if (code != null) "Reaching your guardian's device…" else ""
        val wrong = tried { tryCode(code) }
        // A non-null result from tried is the message to show, and the recovery is not taken up.
        if (wrong != null) {
            recoverSaid = wrong
            return@launch
        }
        recoverSaid = ""
        finishSaid = ""
        val started = takeUpRecovery()
        if (!started) {
            recoverSaid = "The recovery did not start. Try again."
        }
        // Without a code, the invite goes out whether or not the recovery started.
        if (code == null) {
            inviteHere()
        }
    }

    // Hand the recovery to another guardian by code.
    fun anotherGuardian(code: String): Job = viewModelScope.launch {
        val s = tried { guardianCheck(code) }
        // A null result from tried means the hand-over succeeded.
        finishSaid = s ?: "That guardian has your recovery too."
    }

}
