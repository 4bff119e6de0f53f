package network.cardinal.client

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import java.io.File
import kotlinx.coroutines.delay
import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Records

class AppModel(application: Application, private val service: ServiceLink) :
    AndroidViewModel(application) {

    private companion object

    private var retention: String? = null

    /** Sets the Bluetooth mode on the host and shows the state it reports. */
    fun setBluetooth(mode: String) = act {
        val r = service.ask(Asks.Bluetooth(mode)) as Records.Replies.Bluetooth
        bluetooth = bridged(bluetoothFrom(r), BluetoothBridge.trouble)
        // A turn-on can answer before it has taken hold: poll the state up to ten times, a second
        // apart, until it is off, on, or names why not.
        repeat(10) {
            // The return leaves the whole action, not just this round; after ten polls the last
            // reported state stays shown.
            if (bluetooth.mode == "off" || bluetooth.on || bluetooth.whyNot != null || bluetooth.error != null) return@act
            delay(1000L)
            val again = service.ask(Asks.Bluetooth()) as Records.Replies.Bluetooth
            bluetooth = bridged(bluetoothFrom(again), BluetoothBridge.trouble)
        }
    }

    /** Read markers: whether hosts send read receipts. Falls back to the asked value when the reply has none. */
    fun setReadMarkers(on: Boolean) = act {
        val r = service.ask(Asks.ReadMarkers(on)) as Records.Replies.ReadMarkers
        readMarkers = readMarkersFrom(r) ?: on
    }

    /** Sets whether the contact is told who hosts them, and notes the host's answer. */
    fun tellWhere(id: Id, name: String, yes: Boolean) = act {
        val r = service.ask(Asks.Contact(id.ref, if (yes) "name-hosts" else "no-hosts")) as Records.Replies.Contact
        // A missing name is passed as empty; when no line comes back the note is left as it was.
        namedLine(r.named ?: "", name)?.let { note = it }
    }

    /** Moves the contact off this host onto the given device, and notes the host's answer. */
    fun takeOut(id: Id, name: String, device: String) = act {
        val r = service.ask(Asks.Contact(id.ref, "no-host", device = device)) as Records.Replies.Contact
        namedLine(r.named ?: "", name, device)?.let { note = it }
    }

    /** Regard: sets how the contact is regarded. */
    fun regard(id: Id, setting: String) = act { service.ask(Asks.Contact(id.ref, setting)) }
    /** Rename — a name is one you gave: typed, and yours to change. */
    fun rename(id: Id, name: String) = act { service.ask(Asks.Contact(id.ref, name = name)) }

    /** Refuse: gone from People. They are not told. */
    fun refuse(id: Id, name: String) = act {
        val r = service.ask(Asks.Contact(id.ref, "refuse")) as Records.Replies.Contact
        stillSees = stillSeesFrom(name, r)
        show(Screen.People)
        note = "$name refused. They are not told."
    }

    /** Once only: asks the host for on-demand retention unless it already uses it, then remembers the choice. */
    private suspend fun phoneKeeps(status: Records.Replies.Status) {
        val prefs = getApplication<Application>().getSharedPreferences("cardinal", 0)
        // Once the flag is set this never asks again, even if the host's retention later changes.
        if (prefs.getBoolean("retention-chosen", false)) return
        if (status.retention != "on-demand") service.ask(Asks.Retention("on-demand"))
        // Set only after the ask returns, so a failed ask leaves the choice unmade and it is tried
        // again next time.
        prefs.edit().putBoolean("retention-chosen", true).apply()
    }

    /** Open: into a folder, or out to another app. */
    fun open(entry: FileEntry) {
        val at = joined(path, entry.name)
        if (entry.folder) {
            path = at
            refresh()
        } else openFile(at, entry.name)
    }

    private fun cache(name: String): File =
        File(getApplication<Application>().cacheDir, name).apply { mkdirs() }

    // Save into the app's own cache and hand the file out.
    fun openFile(at: String, name: String) = act {
        // A fresh folder per open, named by the current time in milliseconds, so two files with
        // the same name never overwrite each other's saved copy.
        val d = File(cache("open"), System.currentTimeMillis().toString()).apply { mkdirs() }
        // Only the last part of the name is kept, so a name holding folders still lands directly
        // in the fresh folder.
        val out = File(d, File(name).name)
        service.ask(Asks.Save(at, out.path))
        // Where an "opened" file exists the path is written into it; otherwise it becomes
        // state for the Activity to open.
        if (File(getApplication<Application>().filesDir, "opened").exists()) File(getApplication<Application>().filesDir, "opened").writeText(out.path) else toOpen = out
    }

    /**
     * Cleared once handed out, so the same file is not opened twice.
     */
    fun opened() { toOpen = null }

}
