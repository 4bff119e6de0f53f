package network.cardinal.client

import android.app.Application
import android.os.Build
import android.provider.Settings
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.IOException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Records

class AppModel(application: Application) : AndroidViewModel(application) {
  private var pairingFollowed: Job? = null
  internal val service: ServiceLink

  fun addDevice(code: String, admin: Boolean) {
    act {
      val reply = service.ask(
          Asks.PairType(code.trim(), admin = if (admin) true else null)) as Records.Replies.PairType
      val name = reply.name
      note = if (admin) "$name is added. It can manage your other devices."
      else "$name is added."
    }
  }

  fun beginSetup() {
    act {
      val begun = service.ask(Asks.SetupBegin()) as Records.Replies.SetupBegin
      setup = SetupStep.Words(begun.words, begun.ask.map { it.toInt() })
    }
  }

  fun wordsWritten(ask: List<Int>) {
    setup = SetupStep.Check(ask)
  }

  fun finishSetup(name: String, first: String, second: String) {
    waiting("setup") {
      service.ask(Asks.SetupFinish(first, second, name.trim()))
      load()
    }
  }

  fun nameThisDevice() {
    setup = SetupStep.NameDevice(phoneName())
  }

  fun joinDevices(device: String) {
    act {
      val reply = service.ask(
          Asks.PairShow(device.trim().ifEmpty { phoneName() })) as Records.Replies.PairShow
      setup = SetupStep.Pairing(reply.code)
      followPairing()
    }
  }

  /** Polls the pairing state while the pairing screen is shown. */
  private fun followPairing() {
    // Only one poller runs at a time; a second call while it is active leaves the running one in
    // place.
    if (pairingFollowed?.isActive == true) return
    pairingFollowed = viewModelScope.launch {
      while (setup is SetupStep.Pairing) {
        try {
          val now = service.ask(Asks.PairStatus()) as Records.Replies.PairStatus
          if (now.state == "joined") {
            joinedLine(now)?.let { note = it }
            load()
            // Polling stops once load() reports setup done; otherwise it keeps following.
            if (!needsSetup) break
          }
          // Re-read the step, since load() may have moved setup off the pairing screen.
          val step = setup
          if (step is SetupStep.Pairing) {
            // Keep the previous code when the reply has a null or empty one.
            setup = step.copy(now.code.orEmpty().ifEmpty { step.code }, pairingLine(now))
          }
        } catch (e: ServiceError) {
          // Try again after the pause.
        } catch (e: IOException) {
          // Try again after the pause.
        }
        // The 250 ms pause also applies after a failed ask, so errors do not spin the loop.
        delay(250)
      }
    }
  }

  /** Name this phone by asking the Android system. */
  fun phoneName(): String {
    val device = Settings.Global.getString(
        getApplication<Application>().contentResolver, "device_name")?.trim().orEmpty()
    // Falls back to manufacturer and model when the device_name setting is missing or blank.
    return device.ifEmpty { "${Build.MANUFACTURER} ${Build.MODEL}".trim() }
  }

  fun setMe(name: String) {
    act {
      val reply = service.ask(Asks.Me(name.trim())) as Records.Replies.Me
      myName = reply.name
    }
  }

  fun clearName(id: Id) {
    act {
      service.ask(Asks.Contact(id.ref, name = ""))
    }
  }

  fun setPicture(id: Id, from: String) {
    act {
      service.ask(Asks.Contact(id.ref, picture = from))
      if (from.isNotEmpty()) note = "Picture set"
    }
  }
}
