package network.cardinal.client

import android.app.Application
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.IOException
import kotlinx.coroutines.launch
import network.cardinal.client.wire.Asks

class AppModel(app: Application) : AndroidViewModel(app) {
    /** Set while a change to the video is being answered, so only one is going. */
    private var answering = false

    /** Which call the screen belongs to. */
    private var callId: Id? = null

    /** Who is showing and asking for video on the call, once the call has said so. */
    private var cameras: Cameras? = null

    /** The sound of the call. */
    private var sound: CallSound? = null

    /** The camera wanted for a call being placed. */
    private var wantCamera = false

    /** The link to the Cardinal service. */
    internal val service: ServiceLink

    /** Whether more messages remain before these, to ask for. */
    var earlier by mutableStateOf(false)
        private set

    /** How many pages of older messages the chat view reaches back. */
    private var pagesBack = 0

    fun hostEnd(who: Id, what: String = "end") {
        waiting("$what $who") {
            service.ask(Asks.HostEnd(who.ref))
        }
    }

    /** Runs [work] under the label [what], unless something else is already pending. */
    fun waiting(what: String, work: suspend () -> Unit) {
        if (pending != null) return
        pending = what
        // Clears an old failure under this label, so a retry that works leaves no stale error.
        failed = failed - what
        viewModelScope.launch {
            try {
                work()
            } catch (e: ServiceError) {
                failed = failed + (what to (e.message ?: ""))
            } catch (e: IOException) {
                failed = failed + (what to "Cardinal is not running")
            }
            // Reached after either error too, so the label frees and the screen reloads.
            pending = null
            load()
        }
    }

    fun call(person: Person, video: Boolean = false) {
        // An untrusted person is not called, and a note says why.
        if (!person.trusted) {
            note = callsOff(person.name)
            return
        }
        wantCamera = video
        act {
            service.ask(Asks.Call(person.id.ref))
        }
    }

    fun answer() {
        answering(null, false)
    }

    private fun answerWith(
        group: Boolean,
        video: Boolean,
        join: Boolean? = null,
        reach: Boolean? = null,
    ): Asks.CallAnswer {
        // Group answers send no taking list, and video is only asked for when this device can show
        // it.
        val list = if (!group) taking(video && videoHere) else null
        return Asks.CallAnswer(taking = list, reach = reach, join = join)
    }

    fun showVideo(on: Boolean) {
        val c = cameras
        if (!callInGroup && callVideo != null) {
            // Skips while another answer is going, or when nothing would change without cameras.
            if (answering || (c == null && videoShown == on)) return
            answering = true
            // Hiding takes effect at once; showing waits for the service to agree.
            if (!on) {
                if (c == null) shownOrHidden(false) else {
                    c.hide()
                    applyCameras()
                }
            }
            val call = callId
            viewModelScope.launch {
                try {
                    service.ask(answerWith(false, on))
                    // The call is taken before the wait, so a reply that lands after the call
                    // changed cannot show video on a different call.
                    if (on && callId == call) {
                        if (c == null) shownOrHidden(true) else {
                            c.yes()
                            applyCameras()
                        }
                    }
                } catch (e: ServiceError) {
                    note = e.message
                } catch (e: IOException) {
                    note = "Cardinal is not running"
                }
                // Only the same call's request clears the flag, so a late reply from an earlier
                // call cannot unblock this one.
                if (callId == call) {
                    answering = false
                }
                load()
            }
            return
        }
        if (c == null) shownOrHidden(on) else {
            if (on) c.yes() else c.hide()
            applyCameras()
        }
    }

    private fun shownOrHidden(on: Boolean) {
        videoShown = on
        callVideo?.showing = on
    }

    private fun camerasFrom(call: CallNow) {
        // Nothing is built until the call says who has cameras, but once built they keep updating.
        if (!call.camerasSaid && cameras == null) return
        val c = cameras ?: Cameras().also { cameras = it }
        c.update(call.camerasOn, cameraOn)
        camerasSaid = true
        applyCameras()
    }

    private fun applyCameras() {
        val c = cameras ?: return
        if (callInGroup) {
            callVideo?.shownVoices = c.shown()
            // A voice with no name, or an empty one, shows as "Someone".
            sharing = c.asking().map { callVoices[it]?.shown?.takeIf { s -> s.isNotEmpty() } ?: "Someone" }
            videoShown = c.shown().isNotEmpty()
            return
        }
        val shows = c.shows(Cameras.THEM)
        callVideo?.showing = shows
        sharing = if (Cameras.THEM in c.asking()) listOf(callName ?: "They") else emptyList()
        videoShown = shows
    }

    fun videoLine(): String? = when {
        // Once cameras are said, the sharing line wins over the hidden prompts.
        camerasSaid -> sharingVideoLine(sharing)
        videoShown -> null
        callInGroup -> "Video from the others is hidden. Show?"
        else -> hiddenVideoLine(callName ?: "")
    }

    fun setCamera(on: Boolean) {
        // Without call video nothing changes, and cameraOn keeps its value.
        val video = callVideo ?: return
        video.setCamera(on)
        cameraOn = on
        cameras?.own(on)
        applyCameras()
    }

    fun cameraFailed(why: String) {
        cameraOn = false
        cameraTrouble = why
        cameras?.own(false)
        applyCameras()
    }

    fun endCall() {
        act {
            // A call still ringing is marked declined before it is ended.
            if (callState == "ringing") {
                Notices.setDeclined(callId)
            }
            service.ask(Asks.CallEnd())
        }
    }

    fun toggleSpeaker() {
        speaker = !speaker
        route()
    }

    private fun talking(on: Boolean) {
        val audio = getApplication<Application>().getSystemService(AudioManager::class.java)
        audio.mode = if (on) AudioManager.MODE_IN_COMMUNICATION else AudioManager.MODE_NORMAL
        // Leaving a call drops the speaker, so the next call starts on the earpiece.
        if (!on) {
            speaker = false
        }
        route()
    }

    /** Sends the call's sound to the loudspeaker or back to the earpiece. */
    private fun route() {
        val audio = getApplication<Application>().getSystemService(AudioManager::class.java)
        // From Android 12 the route is picked by device, and with no built-in speaker the earpiece
        // route is restored.
        if (Build.VERSION.SDK_INT >= 31) {
            val loud = audio.availableCommunicationDevices.firstOrNull { it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER }
            if (speaker && loud != null) {
                audio.setCommunicationDevice(loud)
                return
            }
            audio.clearCommunicationDevice()
            return
        }
        // Older versions only have the speakerphone switch.
        audio.isSpeakerphoneOn = speaker
    }

    fun toggleMute() {
        muted = !muted
        sound?.muted = muted
    }

    fun showEarlier() {
        pagesBack++
        refresh()
    }

    private suspend fun loadChat(id: ConversationId) {
        val (all, more) = messagesBack(id, pagesBack) { service.ask(it) }
        messages = all
        earlier = more
        if (id.group) {
            loadMembers(id)
        } else {
            val (how, back, cannotRead) = contactLines(service.ask(Asks.Contacts()), id, people)
            met = how
            recovered = back
            unreadable = cannotRead
        }
        val unread = people.find { it.id == id }?.unread ?: 0
        // Only marks read when something is unread and the chat is in view.
        if (unread > 0 && seeing(id)) {
            service.ask(Asks.MarkRead(id.whoRef, id.groupRef))
        }
    }
}
