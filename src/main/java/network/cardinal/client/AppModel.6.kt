package network.cardinal.client

import android.app.Application
import android.app.NotificationManager
import android.os.Build
import android.os.PowerManager
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Records

class AppModel(application: Application) : AndroidViewModel(application) {
  private companion object

  private var answering = false
  private var callId: Id? = null
  private var cameras: Cameras? = null
  private var clock: Job? = null
  private var endedSeen: Id? = null
  private var inCall = false
  private var metered = false
  private var sound: CallSound? = null
  private var wantCamera = false
  internal val service: ServiceLink

  /** What each peer's host said on an offer. */
  var hostSaid by mutableStateOf<Map<Id, String>>(emptyMap())
    private set

  var offering by mutableStateOf<ConversationId?>(null)

  /** Reads the current call and brings the call state, sound and video in line with it. */
  @Throws(UnreadableReply::class)
  private suspend fun loadCall() {
    val reply = service.ask(Asks.Call()) as Records.Replies.Call
    val call = reply.call?.let { callNowFrom(it) }
    val ended = callEndFrom(reply.ended)
    // Id.NONE stands for "no ended call", so a later busy end still counts as a change from it.
    val endedId = ended?.id ?: Id.NONE
    // The first load only records the last ended call, so a "busy" end that happened before this
    // model existed is never announced. Later loads announce it only when the ended id changes.
    val before = endedSeen
    endedSeen = endedId
    if (before != null && before != endedId && ended != null && ended.how == "busy") {
      note = "${ended.name} is on another call."
    }
    val talk = call?.state in setOf("live", "calling")
    if (talk != inCall) {
      inCall = talk
      talking(talk)
    }
    if (call != null) {
      callName = call.name
      val id = call.id
      // A different call id starts a fresh call, so per-call video, camera and sharing state from
      // the previous one must not carry over.
      if (id != callId) {
        videoShown = false
        answering = false
        cameras = null
        camerasSaid = false
        sharing = emptyList()
      }
      callId = id
      callPicture = call.picture
      callState = call.state
      callSeconds = call.seconds
      callInGroup = call.inGroup
      callWho = call.who
      callGroup = call.group
      callPeople = call.people
      // Keep the same map instance when nothing changed.
      callVoices = call.voices.takeIf { it != callVoices } ?: callVoices
      groupCallFrom(call)
    } else {
      // The sleep question is raised only when a known call has just gone, not when no call ever
      // existed.
      if (callId != null) firstCallOver()
      callId = null
      callName = null
      callPicture = null
      callWho = null
      callGroup = null
      callVoices = emptyMap()
      groupCallFrom(null)
      callAside = false
      wantCamera = false
      callState = ""
      muted = false
      sound?.stop()
      sound = null
      callVideo = null
      cameraOn = false
      cameraTrouble = null
      videoShown = false
      cameras = null
      camerasSaid = false
      sharing = emptyList()
      clock?.cancel()
      clock = null
      // Returning here skips the live setup below, which relies on call being non-null.
      return
    }
    if (callState == "live") {
      // Sound is started once per live call and is torn down only when the call disappears.
      if (sound == null) {
        val app = getApplication<Application>()
        val socket = CardinalService.socketPath(app)
        val video = videoHere && (callInGroup || call.offersVideo)
        // Video needs a context; sound alone does not.
        sound = CallSound(socket, app.filesDir, callInGroup, if (video) app else null).also { it.start() }
        callVideo = sound?.video
        callVideo?.showing = videoShown
      }
      callVideo?.metered = metered
      // A camera request made before video existed waits here until callVideo is available.
      if (wantCamera && callVideo != null) {
        wantCamera = false
        setCamera(true)
      }
      if (!callInGroup) callVideo?.theyTake = call.theyTakeVideo
      camerasFrom(call)
      // Between reloads the clock adds one second at a time. Each load overwrites callSeconds with
      // the service's value.
      if (clock == null) {
        clock = viewModelScope.launch {
          while (true) {
            delay(1_000)
            callSeconds += 1
          }
        }
      }
    }
  }

  /** Is the app excused from Doze — able to wake while we sleep? */
  private fun sleepAllowedNow(): Boolean {
    val app = getApplication<Application>()
    return app.getSystemService(PowerManager::class.java)
      .isIgnoringBatteryOptimizations(app.packageName)
  }

  /** Full-screen takeover is allowed where the system has no say — or has granted. */
  private fun fullScreenAllowedNow(): Boolean {
    // Below API 34 there is no full-screen intent permission to check.
    if (Build.VERSION.SDK_INT < 34) return true
    val app = getApplication<Application>()
    return app.getSystemService(NotificationManager::class.java).canUseFullScreenIntent()
  }

  /** The user's choice to keep background messages quiet. */
  fun quietMessages(on: Boolean) {
    Notices.setQuiet(getApplication<Application>(), on)
    quietMessages = on
  }

  private fun askedSleep(): File = File(getApplication<Application>().filesDir, "asked-sleep")

  private fun firstCallOver() {
    val asked = askedSleep()
    if (asked.exists()) return
    // The marker file makes this a once-only ask.
    runCatching { asked.createNewFile() }
    if (!sleepAllowedNow()) askSleep = true
  }

  /** The "asked?" question is answered — granted, not wanted, or dealt with. */
  fun sleepAsked() { askSleep = false }

  /** Loads how a contact is reached just now, and their neighbour. */
  private suspend fun loadReach(id: Id) {
    try {
      val s = service.ask(Asks.ContactStatus(id.ref)) as Records.Replies.ContactStatus
      reachNow = reachNowLine(s)
      neighbour = neighbourLine(s)
    } catch (_: ServiceError) {
      reachNow = null
      neighbour = null
    } catch (_: IOException) {
      // Best effort.
    }
  }

  /** Loads who hosts me and whom I host. */
  private suspend fun loadHostings() {
    hostings = try {
      hostingsFrom(service.ask(Asks.Hosting()) as Records.Replies.Hosting)
    } catch (e: ServiceError) {
      // An "unknown" error clears the hostings; any other keeps what we had.
      Log.i("Cardinal", "hosting: ${e.message}")
      if (hostings != null && !e.message.orEmpty().contains("unknown", ignoreCase = true)) hostings else null
    } catch (_: IOException) {
      // Best effort — keep what we had.
      hostings
    }
  }

  /** Offer to host them from my own engine — leave it empty for the engine's default. */
  fun hostOffer(who: Id, devices: List<String>, envelopes: Long?, relayMb: Long?) {
    act {
      val said = service.ask(Asks.HostOffer(
        who.ref,
        devices.takeIf { it.isNotEmpty() },
        envelopes,
        relayMb,
      )) as Records.Replies.HostOffer
      val sees = said.sees
      if (sees.isNotEmpty()) {
        // Any earlier entry for the same peer is dropped, leaving one per peer. An empty reply
        // keeps the earlier entry.
        hostSaid = hostSaid.filterKeys { !sameWho(it, who) } + (who to sees)
      }
    }
  }

  /** Take their offer. */
  fun hostAccept(who: Id) {
    waiting("accept $who") {
      service.ask(Asks.HostAccept(who.ref))
    }
  }
}
