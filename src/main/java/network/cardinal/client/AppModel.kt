package network.cardinal.client

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageDecoder
import android.graphics.pdf.PdfRenderer
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.ParcelFileDescriptor
import android.os.PowerManager
import android.provider.OpenableColumns
import android.provider.OpenableColumns.DISPLAY_NAME
import android.provider.Settings
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Records
import network.cardinal.client.wire.Ref
import network.cardinal.client.wire.Typed

/**
 * The whole app's state and the things it can do, in one place: it holds what the screens show,
 * loads the members and calls of a group, answers requests, looks for newly seen always-on devices
 * and shares a group's reach.
 *
 * Fields backed by mutableStateOf are Compose snapshot state, so composables reading them
 * recompose on change; most setters are private, so views read the state but do not change it.
 * Plain fields such as groupRoles, retention, whose and the job handles are not observed.
 *
 * All background work runs in viewModelScope and ends with the model.
 */
class AppModel(application: Application) : AndroidViewModel(application) {
    private companion object {
        const val ASK_WHY_EVERY = 15
    }

    /**
     * A plain map, so replacing it does not by itself redraw anything that reads it.
     */
    private var groupRoles = emptyMap<Id, String>()

    /**
     * Not snapshot state: adding or removing keys triggers no recomposition.
     */
    private val fetching = mutableSetOf<String>()

    /**
     * A coroutine Mutex is not reentrant, so code holding it must not try to lock it again.
     */
    private val thumbing = Mutex()

    /**
     * The handle is kept so the running job can be cancelled; null means none is held.
     */
    private var clock: Job? = null

    /** The link to the background service. */
    val service = ServiceLink(CardinalService.socketPath(application))

    /** What this device is for, as the server told us. */
    var myRole by mutableStateOf("")

    /** Whether Cardinal may sleep when you close it. */
    var sleepAllowed by mutableStateOf(sleepAllowedNow())

    /** Whether message notifications hide their details. */
    var quietMessages by mutableStateOf(Notices.quiet(application))

    /**
     * Private state; screens cannot set it directly.
     */
    var askSleep by mutableStateOf(false)
        private set

    /** Where you are, relative to the directory you chose; "" is the directory itself. */
    var path by mutableStateOf("")

    /** Where you're looking. */
    var place by mutableStateOf(Place())

    /** How the files are ordered. */
    var sort by mutableStateOf(Sort.Name)

    /** How you're keeping your messages, in words for everyone. */
    var copies by mutableStateOf("")

    /** What the network says. */
    var network by mutableStateOf(Network())

    /** Bluetooth, as far as this app can ask. */
    var bluetooth by mutableStateOf(BluetoothState())
        /**
         * Only this class writes the Bluetooth state; screens may only read it.
         */
        private set

    var callState by mutableStateOf("")

    /** Read from the saved network settings. */
    var networkPutAside by mutableStateOf(
        application.getSharedPreferences("network", Context.MODE_PRIVATE).getString("put-aside", null),
    )

    /// The conversation the owner is calling back.
    private var callingBack: ConversationId? = null

    /// Whether the open chat is being looked at; notices follow it.
    var looking = false
        set(value) {
            // Stored before tellNotices runs, because tellNotices reads looking to decide what is
            // open.
            field = value
            tellNotices()
        }
    /**
     * Held in Compose state so views reading screen recompose; the public screen property wraps it
     * only to run tellNotices on each change.
     */
    private var shownScreen by mutableStateOf<Screen>(Screen.People)
    /// The screen shown; changing it updates the notices.
    var screen: Screen
        get() = shownScreen
        private set(value) {
            // Assigned first, so that tellNotices reads the new screen rather than the old one.
            shownScreen = value
            tellNotices()
        }
    /// The people the app knows.
    var people by mutableStateOf<List<Person>>(emptyList())
        private set
    /// The people not already on a live call — the chats the list shows.
    val chats: List<Person> get() = people.filter { p -> calls.none { it.id == p.id } }
    var api by mutableStateOf(0)
        private set
    /// Calls in progress, as the app reports them.
    var calls by mutableStateOf<List<CallGroup>>(emptyList())
        private set
    var waiting by mutableStateOf<List<Waiting>>(emptyList())
        private set
    /// The people in the open group.
    var members by mutableStateOf<List<Member>>(emptyList())
        private set
    var leftTheGroup by mutableStateOf<String?>(null)
        private set
    var takenOutOfGroup by mutableStateOf<String?>(null)
        private set
    var met by mutableStateOf<String?>(null)
        private set
    var reachNow by mutableStateOf<String?>(null)
        private set
    var neighbour by mutableStateOf<String?>(null)
        private set
    var hostings: Hostings? by mutableStateOf(null)
        private set
    /**
     * Built anew from hostings on every read; with no hostings it is an empty list, never null.
     */
    val hostCards: List<HostCard> get() = hostings?.let { cardsOf(it) } ?: emptyList()
    var pending by mutableStateOf<String?>(null)
        internal set
    var failed by mutableStateOf<Map<String, String>>(emptyMap())
        internal set
    var fullScreenAllowed by mutableStateOf(true)
        private set
    var recovered by mutableStateOf<Recovered?>(null)
        private set
    var unreadable by mutableStateOf<String?>(null)
        private set
    /// The open chat's messages.
    var messages by mutableStateOf<List<Message>>(emptyList())
        private set
    var files by mutableStateOf<List<FileEntry>>(emptyList())
        private set
    /// A file waiting for an app to open it with.
    var toOpen by mutableStateOf<File?>(null)
        private set
    var picturesHere by mutableStateOf(0)
        private set
    /// The devices the owner has signed in.
    var devices by mutableStateOf<List<Device>>(emptyList())
        private set
    var sync by mutableStateOf<String?>(null)
        private set
    /** Why Cardinal isn't running, or null when it is. */
    var away by mutableStateOf<String?>(null)
        private set
    var notSaved by mutableStateOf<String?>(null)
        private set
    internal var stillSees by mutableStateOf<Waiting?>(null)
    var newDevices by mutableStateOf<List<AlwaysOn>>(emptyList())
        private set
    var haveAlwaysOn by mutableStateOf(false)
        private set
    var routers by mutableStateOf<Routers?>(null)
        internal set
    var readMarkers by mutableStateOf<Boolean?>(null)
        private set
    var usage by mutableStateOf<List<SpaceUsage>?>(emptyList())
        private set
    var keepOld by mutableStateOf<String?>(null)
        private set
    var emptied by mutableStateOf<String?>(null)
        private set
    var keptChanges by mutableStateOf<List<KeptChange>>(emptyList())
        private set
    var refused by mutableStateOf<Store?>(null)
        internal set
    /// Whether the setup still shows.
    var needsSetup by mutableStateOf(true)
        private set
    /// Where the setup walks.
    var setup by mutableStateOf<SetupStep>(SetupStep.Start)
        internal set
    var note by mutableStateOf<String?>(null)
        internal set
    fun setNote(to: String?) { note = to }
    var invitation by mutableStateOf<String?>(null)
        internal set
    var invitationFor by mutableStateOf<String?>(null)
        internal set
    var appQuestions by mutableStateOf<List<AppQuestion>>(emptyList())
        private set
    var approvals by mutableStateOf<List<ApprovedSpace>?>(emptyList())
        private set
    var meantFor by mutableStateOf<MeantFor?>(null)
    var arrived by mutableStateOf<String?>(null)
        private set
    var callName by mutableStateOf<String?>(null)
    var callPicture by mutableStateOf<String?>(null)
    var myName by mutableStateOf<String?>(null)
        private set
    var callSeconds by mutableStateOf(0L)
        private set
    var callPeople by mutableStateOf<Int?>(null)
        private set
    var callInGroup by mutableStateOf(false)
    var callWho by mutableStateOf<Id?>(null)
    var callGroup by mutableStateOf<Id?>(null)
        private set
    var callVoices by mutableStateOf<Map<Id, CallVoice>>(emptyMap())
        private set
    var callAside by mutableStateOf(false)
        private set
    var muted by mutableStateOf(false)  // the microphone, muted
        private set
    var speaker by mutableStateOf(false)
        private set
    var callVideo by mutableStateOf<CallVideo?>(null)
        private set
    var cameraOn by mutableStateOf(false)
        private set
    var cameraTrouble by mutableStateOf<String?>(null)
    var videoShown by mutableStateOf(false)
        private set
    var camerasSaid by mutableStateOf(false)
        private set
    var sharing by mutableStateOf<List<String>>(emptyList())
        private set
    var chatScale by mutableStateOf(1f)
        internal set

    /// Whether the given chat is open and really seen; stops looking when the
    /// screen is off or notices follow another chat.
    private fun seeing(id: ConversationId): Boolean = looking && (screen as? Screen.Chat)?.id == id && run {
        // Notices.open can name another chat or the screen can be off; then looking is dropped,
        // and its setter reruns tellNotices, which sets Notices.open to null.
        if (Notices.screenOn(getApplication()) && Notices.open == id) true
        else { looking = false; false }
    }

    /// Tells the notices which chat is open and looked at, and clears its notices.
    private fun tellNotices() {
        // Null unless looking is true and a chat screen is shown; a chat list or any other screen
        // leaves no chat open, even while looking stays true.
        val open = (screen as? Screen.Chat)?.id?.takeIf { looking }
        // Written on every change, including null, so Notices.open never keeps naming a chat that
        // was left.
        Notices.open = open
        if (open != null) {
            // Cancelled only when a chat is really open and looked at; with open null, nothing is
            // cleared.
            Notices.cancel(getApplication(), open)
        }
    }

    /**
     * The conversation is recorded before refresh runs.
     */
    fun callBack(id: ConversationId) { callingBack = id; refresh() }

  /** Apply a chosen text size and remember it. */
  fun keepChatScale(v: Float) {
    chatScale = v
    viewModelScope.launch { TextSize.keep(getApplication(), v) }
  }

  // The words being typed in each conversation.
  private val drafts = mutableMapOf<ConversationId, String>()
  fun draftOf(id: ConversationId): String = drafts[id].orEmpty()

  fun keepDraft(id: ConversationId, text: String) {
    // Empty text removes the entry, so the map holds only non-empty drafts and draftOf gives ""
    // for the rest.
    if (text.isEmpty()) drafts.remove(id) else drafts[id] = text
  }

  private val pipState = mutableStateOf(false)
  var pip: Boolean; get() = pipState.value; set(v) { pipState.value = v }

  private val videoShowingState = mutableStateOf(false)
  var videoShowing: Boolean; get() = videoShowingState.value; set(v) { videoShowingState.value = v }

  fun putNetworkAside() {
    // With no router, only the line is saved.
    val saved = network.line + (network.router ?: "")
    networkPutAside = saved
    getApplication<Application>()
        .getSharedPreferences("network", Context.MODE_PRIVATE)
        .edit().putString("put-aside", saved).apply()
  }

  // Cardinal isn't running. Every so often, ask in the background whether the store was refused
  // and why the server stopped, so the message shown can say more than "Starting Cardinal".
  internal fun gone() {
    // Keep a known reason on screen; anything else reads as starting.
    if (away != "Cardinal is already running." && away?.startsWith("Cardinal cannot lock") != true)
      away = "Starting Cardinal"
    awayFor++
    if (refused != null || asking || awayFor % ASK_WHY_EVERY != 2) return
    asking = true
    viewModelScope.launch {
      val app = getApplication<Application>()
      val store = withContext(Dispatchers.IO) { store(app) }
      val stopped = withContext(Dispatchers.IO) { goneLastSaid(app) }
      // Cleared only after both fetches finish, so a slow ask never overlaps another.
      asking = false
      refused = store?.takeIf { it.refused }
      // If Cardinal came back while asking (away is null), the answer is dropped and nothing is
      // shown.
      if (refused == null && away != null)
        away = if (saysAlreadyRunning(stopped)) "Cardinal is already running."
               else cannotLock(stopped) ?: "Starting Cardinal"
    }
  }

  /** Starts Cardinal again after its store was refused, when the refused store allows it. A reason
   *  not to start is shown as a note instead. */
  fun startAgain() {
    // Only a refused store whose earlier flag is true may be started again.
    if (refused?.earlier != true) return
    viewModelScope.launch {
      val app = getApplication<Application>()
      val declined = withContext(Dispatchers.IO) { startAgainWhy(app) }
      if (declined != null) { note = if (saysAlreadyRunning(declined)) "Cardinal is already running." else declined; return@launch }
      TextSize.clear(app)
      // The count restarts at zero, so the next background ask comes on the 2nd call again.
      refused = null; awayFor = 0; setup = SetupStep.Start
      app.startForegroundService(Intent(app, CardinalService::class.java))
    }
  }

  fun clearNote() { note = null }

  /** What the service says: true when something changed, false when it is gone. */
  private suspend fun onNews(changed: Boolean) = AwayHandler(this)(changed)

  internal var awayFor = 0
  private var asking = false
  private var pagesBack = 1

  fun show(next: Screen) {
    fun whose(s: Screen) = (s as? Screen.About)?.id ?: (s as? Screen.Connection)?.id
    // Moving to a different conversation, or to a screen with none, drops reachNow and neighbour.
    if (whose(screen) != whose(next)) { reachNow = null; neighbour = null }
    // An offer survives only while staying on the same conversation's Connection screen.
    if (next !is Screen.Connection || offering != next.id) offering = null
    val left = shownScreen; screen = next; emptied = null
    if (next is Screen.Files) path = ""
    if (next is Screen.Chat) {
      // A chat opens fresh, at its newest page.
      messages = emptyList(); earlier = false; pagesBack = 1; recovered = null; unreadable = null
      // Members are kept only when coming from this same conversation's About screen.
      if (left !is Screen.About || left.id != next.id) {
        members = emptyList(); myRole = ""
      }
    }
    refresh()
  }

  /** One screen back, wherever you are. Returns false at the top of the app. */
  fun back(): Boolean {
    when (val s = screen) {
      is Screen.About -> show(Screen.Chat(s.id))
      is Screen.Connection -> show(Screen.About(s.id))
      is Screen.Chat, is Screen.Add, Screen.Settings -> show(Screen.People)
      // The file manager goes up its own path before leaving.
      Screen.Files -> if (path.isNotEmpty()) up() else show(Screen.People)
      Screen.Devices, is Screen.Part -> show(Screen.Settings)
      // False lets the caller leave the app.
      Screen.People -> return false
    }
    return true
  }
  fun refresh() { viewModelScope.launch { load() } }

    private var metered = false
    private var resumed = false
    private var retention: String? = null

    /** Reloads the service state and whatever the current screen shows. */
    internal suspend fun load() {
        try {
            val hello = service.ask(Asks.Hello())
            // When the hello reply yields an away reason, nothing else is asked or refreshed on
            // this pass.
            awayFrom(hello)?.let {
                away = it
                return
            }
            // Must be set before the calls are loaded, since that step depends on it.
            api = hello.api.toInt()
            val status = service.ask(Asks.Status())
            // A setup that is still after recovery counts like a missing identity, so the rest of
            // the app state is left untouched.
            if (status.identity == null || setup.afterRecovery) {
                needsSetup = true
                away = null
                // An interrupted recovery is picked up once per start.
                if (setup == SetupStep.Start && !resumed) {
                    // Set before the call so a failing takeUpRecovery is not retried on the next
                    // load.
                    resumed = true
                    takeUpRecovery()
                }
                val pairing = status.pairing
                if (setup == SetupStep.Start && pairing != null &&
                    setOf("showing", "joining").contains(pairing.state)
                ) {
                    // A missing pairing code shows as an empty string rather than blocking the
                    // pairing step.
                    setup = SetupStep.Pairing(pairing.code ?: "", pairingLine(pairing))
                    followPairing()
                }
                return
            }
            needsSetup = false
            away = null
            phoneKeeps(status)
            metered = status.conditions.metered
            retention = status.retention
            sync = syncLine(status)
            notSaved = notSavedLine(status)
            network = networkFrom(status.network)
            lookForNewDevices(status)
            loadCall()

            val them = service.ask(Asks.Conversations())
                .conversations.map { personFrom(it) }
            val groups = service.ask(Asks.Groups())
            val made = groups.groups.map { groupFrom(it) }
            rejoin = (groups.rejoin ?: emptyList()).map { rejoinFrom(it) }
            groupRoles = groupRolesFrom(groups)
            // Older services have no calls to ask about.
            calls = if (api < 3) emptyList() else loadCalls(groups, made, them)
            val shownAs = calls.associate { it.id to callShownName(it) }
            // A group that is also a call takes the call's shown name; other groups keep their
            // own.
            val theirs = made.map { g -> shownAs[g.id]?.let { g.copy(name = it) } ?: g }
            // Newest first, with people and groups mixed in one list.
            people = (them + theirs).sortedWith(LastTimeDescending())

            // The questions are optional, so a failure leaves them empty instead of ending the
            // load.
            appQuestions = try {
                service.ask(Asks.AppQuestions())
                    .questions.map { appQuestionFrom(it) }
            } catch (e: ServiceError) {
                emptyList()
            }

            callingBack?.let { id ->
                callingBack = null
                people.firstOrNull { it.id == id }?.let { call(it) }
            }

            // The waiting list keeps this order: stillSees, offers, added groups, then
            // introductions.
            val pending = listOfNotNull(stillSees) +
                offersWaiting(groups, api).map { offerFrom(it) } +
                theirs.mapNotNull { addedFrom(it) }
            val introductions =
                service.ask(Asks.Introductions())
                    .introductions.map { introductionFrom(it) }
            waiting = pending + introductions

            // Follow a conversation that has moved on to a successor.
            when (val shown = screen) {
                is Screen.Chat -> movedTo(people, shown.id)?.let { screen = Screen.Chat(it) }
                is Screen.About -> movedTo(people, shown.id)?.let { screen = Screen.About(it) }
                else -> {}
            }

            // Runs after the successor redirect so the loaders below fetch the conversation
            // actually shown.
            when (val s = screen) {
                is Screen.Chat -> {
                    loadChat(s.id)
                    if (!s.id.group) loadHostings()
                }
                is Screen.About ->
                    if (s.id.group) {
                        loadMembers(s.id)
                    } else {
                        loadReach(s.id.id)
                        loadHostings()
                    }
                is Screen.Connection -> {
                    loadReach(s.id.id)
                    loadHostings()
                }
                Screen.People -> {
                    loadKept()
                    loadHostings()
                }
                is Screen.Add -> {}
                Screen.Files -> {
                    val reply = service.ask(Asks.Files(path))
                    files = reply.files.map { fileFrom(it) }
                    place = placeFrom(reply.place)
                }
                Screen.Devices -> {
                    myName = service.ask(Asks.Me()).name
                    devices = status.devices.map { deviceFrom(it) }
                    copies = (listOf(copiesLine(status)) + holderLines(status)).joinToString("\n")
                    loadGuardians()
                }
                Screen.Settings, is Screen.Part -> {
                    myName = service.ask(Asks.Me()).name
                    if (showsGuardians(s)) loadGuardians()
                    sleepAllowed = sleepAllowedNow()
                    fullScreenAllowed = fullScreenAllowedNow()
                    quietMessages = Notices.quiet(getApplication<Application>())
                    loadHostings()
                    routers = routersFrom(status.router)
                    // Falls back to the state in the status reply when the service can't say more.
                    val state = try {
                        bluetoothFrom(service.ask(Asks.Bluetooth()))
                    } catch (e: ServiceError) {
                        bluetoothFrom(status.bluetooth)
                    }
                    bluetooth = bridged(state, BluetoothBridge.trouble)
                    // Null means the service couldn't say, as distinct from an empty answer.
                    readMarkers = try {
                        readMarkersFrom(service.ask(Asks.ReadMarkers()))
                    } catch (e: ServiceError) {
                        null
                    }
                    keepOld = status.old.keep
                    // Approvals are only refreshed for the applications part; other screens keep
                    // the last value.
                    if (s == Screen.Part(SettingsPart.APPLICATIONS)) {
                        approvals = try {
                            approvalsBySpace(
                                service.ask(Asks.Approvals())
                                    .approvals.map { approvalFrom(it) }
                            )
                        } catch (e: ServiceError) {
                            null
                        }
                    }
                    usage = try {
                        service.ask(Asks.SpaceUsage())
                            .spaces.map { usageFrom(it) }
                    } catch (e: ServiceError) {
                        null
                    }
                }
            }
        } catch (e: ServiceError) {
            // A service error at any step ends the load, so fields set before it hold fresh values
            // while later ones keep their previous values.
            note = e.message
        } catch (e: IOException) {
            // The service isn't reachable yet.
            away = "Starting Cardinal"
        }
    }

  private var endedSeen: Id? = null
  private var inCall = false

  /** What each peer's host said on an offer. */
  var hostSaid by mutableStateOf<Map<Id, String>>(emptyMap())
    private set

  var offering by mutableStateOf<ConversationId?>(null)

  /** Reads the current call and brings the call state, sound and video in line with it. */
  @Throws(UnreadableReply::class)
  private suspend fun loadCall() {
    val reply = service.ask(Asks.Call())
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
    return app.getSystemService(PowerManager::class.java)!!
      .isIgnoringBatteryOptimizations(app.packageName)
  }

  /** Full-screen takeover is allowed where the system has no say — or has granted. */
  private fun fullScreenAllowedNow(): Boolean {
    // Below API 34 there is no full-screen intent permission to check.
    if (Build.VERSION.SDK_INT < 34) return true
    val app = getApplication<Application>()
    return app.getSystemService(NotificationManager::class.java)!!.canUseFullScreenIntent()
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
      val s = service.ask(Asks.ContactStatus(id.ref))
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
      hostingsFrom(service.ask(Asks.Hosting()))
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
      ))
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

    /** Whether more messages remain before these, to ask for. */
    var earlier by mutableStateOf(false)
        private set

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
            CallStarter(person, this@AppModel)()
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
        return Asks.CallAnswer(formatNames = list, reach = reach, join = join)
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
        video.camera = on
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
        val audio = getApplication<Application>().getSystemService(AudioManager::class.java)!!
        audio.mode = if (on) AudioManager.MODE_IN_COMMUNICATION else AudioManager.MODE_NORMAL
        // Leaving a call drops the speaker, so the next call starts on the earpiece.
        if (!on) {
            speaker = false
        }
        route()
    }

    /** Sends the call's sound to the loudspeaker or back to the earpiece. */
    private fun route() {
        val audio = getApplication<Application>().getSystemService(AudioManager::class.java)!!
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

    /** Preferences key of the always-on devices already seen for the signed-in identity. */
    private var whose: String? = null

    private suspend fun loadMembers(id: ConversationId) {
        // This throws if the service replies with any other record type.
        val reply = service.ask(Asks.GroupMembers(id.groupRef))
        val all = reply.members.map { memberFrom(it) }
        members = membersShown(all)
        leftTheGroup = leftLine(all)
        takenOutOfGroup = takenOutMembersLine(all)
        // If the conversation is not among people, the role is worked out from a default Moves().
        myRole = roleIn(all, people.firstOrNull { it.id == id }?.moves ?: Moves())
    }

    /** Sends the user's answer to a request waiting on a group. */
    fun answer(about: Waiting, answer: Answer) = act { AnswerHandler(about, this@AppModel, answer)() }

    /** Shows a note when the reply says the group is still waiting on something. */
    internal fun tellIfWaiting(reply: Typed, group: Id?) {
        val name = people.firstOrNull { it.group == group }?.name ?: "this group"
        waitsFor(reply, name)?.let { note = it }
    }

    /** Reads the always-on devices of the recovery sheet and picks out those not seen before for this identity. */
    private suspend fun lookForNewDevices(status: Records.Replies.Status) {
        // the seen list is kept per identity
        whose = "always-on-key:${status.identity?.let { Id(it).hex } ?: ""}"
        // whose is already switched to this identity before the sheet is asked for. A ServiceError
        // returns early, so haveAlwaysOn and newDevices keep their earlier values.
        val now = try {
            alwaysOnFrom(service.ask(Asks.RecoverySheet()))
        } catch (_: ServiceError) { return } // nothing to do without a recovery sheet
        haveAlwaysOn = now.isNotEmpty()
        val prefs = getApplication<Application>().getSharedPreferences("cardinal", Context.MODE_PRIVATE)
        val seen = prefs.getStringSet(whose, null)
        if (seen == null) {
            // first look: adopt the current set as seen
            prefs.edit().putStringSet(whose, now.map { it.key.hex }.toSet()).apply()
        }
        // On the first look seen is still null here, so the set just written is not the one passed
        // on.
        newDevices = newAlwaysOn(seen?.mapNotNull(Id.Companion::ofHex)?.toSet(), now)
    }

    /** Marks a new always-on device as seen and sets, per group, whether it lends its reach there. */
    fun shareNewDevice(device: AlwaysOn, changes: List<Pair<Person, Boolean>>) = act {
        // mark the device as seen and drop it from the new ones
        val prefs = getApplication<Application>().getSharedPreferences("cardinal", Context.MODE_PRIVATE)
        // Kotlin's plus builds a new set, so the set returned by getStringSet is never changed in
        // place.
        val seen = prefs.getStringSet(whose, emptySet()) ?: emptySet()
        prefs.edit().putStringSet(whose, seen + device.key.hex).apply()
        newDevices = newDevices.filter { it.key != device.key }
        // Each group is asked on its own. A ServiceError only sets the note and the loop goes on,
        // so a later note replaces an earlier one.
        for ((group, share) in changes) {
            try {
                val r = service.ask(Asks.GroupReach(group.id.groupRef, share))
                waitsFor(r, group.name)?.let { note = it }
            } catch (e: ServiceError) { note = e.message }
        }
    }

    /** Sets whether this device lends its reach to the group of the conversation. */
    fun shareHere(id: ConversationId, share: Boolean) = act {
        val reply = service.ask(Asks.GroupReach(id.groupRef, share))
        tellIfWaiting(reply, id.id)
    }

    /** Trusted contacts that aren't groups, leaving out the names in [but]. */
    fun trusted(but: Set<String> = emptySet()): List<Person> = people.filter { !it.isGroup && it.trusted && it.name !in but }

    /** Builds the call list and loads the members of each call group. */
    private suspend fun loadCalls(groups: Records.Replies.Groups, direct: List<Person>, them: List<Person>): List<CallGroup> {
        // also hands back g unchanged; membersOf is called here only for its effect.
        val listed = callGroupsFrom(groups, direct, them).map { (g, named) -> g.also { membersOf(g.group, named) } }
        // retainAll on the keys view also removes those entries from the map. It runs after
        // membersOf has been called for every listed group.
        callMembersSeen.keys.retainAll(listed.map { it.group }.toSet()) // forget the members of groups no longer listed
        return callsInOrder(listed)
    }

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
            service.ask(Asks.GroupMembers(group.ref))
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
            .let { listed -> findCallGroup(listed, chosen.map { it.id.id }.toSet()) }
        existing?.let { return it.group }
        val me = service.ask(Asks.Me()).name
        val alias = callGroupName(me, chosen.map { suggestedName(it) })
        val created = service.ask(
            Asks.GroupCreate(alias, chosen.map { it.id.ref }, true),
        )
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
            val reply = service.ask(Asks.Call())
            val now = reply.call?.let { callNowFrom(it) }
            // Joining needs all three: a shown ring, the ring's joins and the freshly read call's
            // joins. Any missing value counts as no.
            val joins = shown && ring?.joins == true && now?.joins == true
            // When not joining, null is sent rather than false.
            service.ask(answerWith(now?.inGroup == true, false, if (joins) true else null, reach))
        }
    }

    /** What leaving the current group would cost, while that is being asked. */
    var leaving: LeaveAsk? by mutableStateOf(null)
        private set

    // ---- Groups ----

    /** Make a new group, then go to it. */
    fun newGroup(name: String, who: List<String>) {
        act {
            // A reply of any other type throws here, so neither refresh nor show runs.
            val created = service.ask(
                Asks.GroupCreate(name.trim(), who.map { Ref.Typed(it) }),
            )
            refresh()
            show(Screen.Chat(ConversationId.of(Id(created.group))))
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
                val reply = service.ask(
                    Asks.GroupLeaving(group.id.groupRef),
                )
                leaveAskFrom(reply, group.name)
            } catch (e: ServiceError) {
                // Fall back to a plain ask with just the id and name.
                LeaveAsk(group = group.id.id, name = group.name)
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
                    name = callShownName(call) ?: base.name,
                    holds = leavingCallGroupLine(hasLast, holdsFiles(group.id)),
                )
            }
        }
    }

    private var waitEnds: Job? = null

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
        val reply = service.ask(Asks.Files(at))
        return reply.files.isNotEmpty()
    }

    fun stopLeaving() {
        leaving = null
    }

    fun leaveGroup(id: ConversationId, admins: List<Id> = emptyList(), anyway: Boolean = false) {
        act {
            leaving = null
            // An empty admin list and a false anyway are both sent as null, not as an empty list
            // or false.
            val reply = service.ask(
                Asks.GroupLeave(
                    id.groupRef,
                    admins.takeIf { it.isNotEmpty() }?.map { it.ref },
                    if (anyway) true else null,
                )
            )
            // The note is set only when the reply names at least one admin.
            reply.admins!!.takeIf { it.isNotEmpty() }?.let {
                setNote(andList(it) + " look after it now")
            }
            show(Screen.People)
        }
    }

    fun rejoinGroup(r: Rejoin) {
        act {
            val back = service.ask(Asks.GroupRejoin(r.group.ref))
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
            service.ask(Asks.Guardians())
        } catch (e: ServiceError) {
            // On a service error mine is cleared, but guarding keeps its last value and no reload
            // is scheduled.
            mine = null
            return
        }
        mine = mineFrom(own)
        val theirs = service.ask(Asks.Guarding())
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
        trustedNames(service.ask(Asks.Contacts()))
    } catch (e: Exception) {
        emptyList()
    }

    /**
     * Any failure gives a default GuardiansNow.
     */
    suspend fun guardiansNow(): GuardiansNow = try {
        guardiansNowFrom(service.ask(Asks.Guardians()))
    } catch (e: Exception) {
        GuardiansNow()
    }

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
        done: (String?) -> Unit,
    ) {
        viewModelScope.launch {
            runSetGuardians(who, threshold, delay, words, done)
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
        shownInvitation = (ShownInvitation(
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
        val wrong = tried { guardNever(who, fingerprint) }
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
            keptChanges = emptyList(); return
        }

        // A null finished counts as not finished.
        if (now.finished == true) {
            setup = SetupStep.NewWords(backFrom(now))
            needsSetup = true
        } else {
            keptChanges = keptChangesFrom(now.keptChanges)
        }
    }

    private var following: Job? = null

    fun undoKept(k: KeptChange) = act {
        val r = service.ask(Asks.RecoverUndo(k.to.bytes))
        keptChanges = keptChangesFrom(r.keptChanges)
        note = "${k.group} moved on again."
    }

    fun keptSeen(shown: List<KeptChange>) = act {
        val r = service.ask(
            Asks.RecoverKeptSeen(shown.map { it.to.bytes }),
        )
        keptChanges = keptChangesFrom(r.keptChanges)
    }

    fun keepHistory(keep: String) = act {
        val r = service.ask(Asks.KeepOld(keep))
        keepOld = r.keep
    }

    fun emptyHistory(space: Id?) = act {
        val r = service.ask(
            Asks.HistoryEmpty(space?.ref),
        )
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
            service.ask(Asks.Recover())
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
                    service.ask(Asks.Recover())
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
        val s = tried { guardianRecovery(code) }
        // A null result from tried means the hand-over succeeded.
        finishSaid = s ?: "That guardian has your recovery too."
    }

    /** Paths of the files picked to go out with the next message. */
    var attaching by mutableStateOf<List<String>>(emptyList())
        private set

    fun inviteHere(): Job = viewModelScope.launch {
        try {
            val reply = service.ask(Asks.RecoverInvite())
            shownInvitation = ShownInvitation(
                "For a guardian here with you",
                "They take it up in Cardinal, under New chat \u203a Use an invitation, or by scanning it, and choose whom it is for. Only someone who guards you can use it; anyone else's device tells them so, and sends nothing back.",
                reply.code,
            )
        } catch (e: ServiceError) {
            finishSaid = e.message ?: ""
        } catch (e: IOException) {
            finishSaid = "Cardinal is not running"
        }
    }

    fun finishRecovery(lostWhen: Int, withoutAccount: Boolean): Job = viewModelScope.launch {
        finishRecovery(lostWhen, withoutAccount, this@AppModel)
    }

    fun newWordsWritten(back: Back) {
        if (back.pairAgain.isEmpty() && back.setAside.isEmpty()) {
            backToStart()
        } else {
            setup = SetupStep.PairAgain(back)
        }
    }

    fun recoverBack() {
        // Unlike backToStart, this does not refresh.
        setup = SetupStep.Start
    }

    fun backToStart() {
        setup = SetupStep.Start
        refresh()
    }

    /** Runs [work] in the view model's scope, showing what goes wrong as a note, then reloads. */
    internal fun act(work: suspend () -> Unit) {
        viewModelScope.launch { ActTask(work, this@AppModel)() }
    }

    fun addFile(path: String) {
        attaching = attaching + path
    }

    fun sendNoFiles() {
        attaching = emptyList()
    }

    /** Copies the content at [uri] into the cache, under its display name, and attaches the copy. */
    fun attachFrom(uri: Uri) = act {
        val app = getApplication<Application>()
        val name = app.contentResolver.query(uri, null, null, null, null)?.use { c ->
            val at = c.getColumnIndex(DISPLAY_NAME)
            if (at >= 0 && c.moveToFirst()) c.getString(at) else null
        } ?: "file"
        val dir = File(app.cacheDir, "outgoing").apply { mkdirs() }
        // Only the last path part of the display name is kept, so the copy stays inside
        // "outgoing"; a second pick with the same name overwrites the first copy.
        val copy = File(dir, File(name).name)
        withContext(Dispatchers.IO) {
            // With no stream from the provider nothing is written, yet the path is still attached.
            app.contentResolver.openInputStream(uri)?.use { input ->
                copy.outputStream().use { input.copyTo(it) }
            }
        }
        addFile(copy.path)
    }

    /**
     * Has the service write [file] out. With a "save-here" marker in the files directory it is kept
     * there under its own name; otherwise it goes to the cache and is copied on to [to], if given.
     */
    fun saveFile(id: ConversationId, file: Attached, to: Uri?) = act {
        val app = getApplication<Application>()
        val keep = File(app.filesDir, "save-here").exists()
        val dir = File(if (keep) app.filesDir else app.cacheDir, if (keep) "saved" else "incoming")
        dir.mkdirs()
        // Cache copies get a random name so saves never collide; kept files use their own name and
        // replace an earlier file of that name.
        val here = File(dir, if (keep) File(file.name).name else UUID.randomUUID().toString())
        service.ask(Asks.SaveAttachment(id.whoRef, file.messageId.ref, file.index.toLong(), here.path, id.groupRef))
        if (!keep && to != null) {
            withContext(Dispatchers.IO) {
                app.contentResolver.openOutputStream(to)?.use { out ->
                    here.inputStream().use { it.copyTo(out) }
                }
            }
        }
        note = "Saved ${file.name}"
    }

    fun send(id: ConversationId, text: String, replyTo: Id? = null, editing: Id? = null) = act {
        val files = attaching
        // The list is taken and cleared before the ask, so a failing ask does not put the files
        // back and leaves their copies in the cache.
        attaching = emptyList()
        if (editing != null) {
            service.ask(Asks.EditMessage(id.whoRef, editing.ref, text, id.groupRef))
            // An edit carries only the text, so the taken files are dropped and their copies are
            // not deleted.
            return@act
        }
        service.ask(saying(id, text, replyTo, files))
        // Copies made for sending are no longer needed.
        files.filter { "/outgoing/" in it }.forEach { File(it).delete() }
    }

    fun react(id: ConversationId, message: Id, text: String) = act {
        service.ask(Asks.React(id.whoRef, message.ref, text, id.groupRef))
    }

    fun takeBack(id: ConversationId, message: Id) = act {
        service.ask(Asks.DeleteMessage(id.whoRef, message.ref, id.groupRef))
    }

    fun answerNetwork(mine: Boolean) {
        // The question is closed before asking, so it stays closed even if the ask fails.
        network = network.copy(ask = false)
        act { service.ask(Asks.Network(mine)) }
    }

    fun setRouters(on: Boolean, thisDevice: Boolean) = act {
        runSetRouters(thisDevice, on)
    }

    /** Sets the Bluetooth mode on the host and shows the state it reports. */
    fun setBluetooth(mode: String) = act {
        val r = service.ask(Asks.Bluetooth(mode))
        bluetooth = bridged(bluetoothFrom(r), BluetoothBridge.trouble)
        // A turn-on can answer before it has taken hold: poll the state up to ten times, a second
        // apart, until it is off, on, or names why not.
        repeat(10) {
            // The return leaves the whole action, not just this round; after ten polls the last
            // reported state stays shown.
            if (bluetooth.mode == "off" || bluetooth.on || bluetooth.whyNot != null || bluetooth.error != null) return@act
            delay(1000L)
            val again = service.ask(Asks.Bluetooth())
            bluetooth = bridged(bluetoothFrom(again), BluetoothBridge.trouble)
        }
    }

    /** Read markers: whether hosts send read receipts. Falls back to the asked value when the reply has none. */
    fun setReadMarkers(on: Boolean) = act {
        val r = service.ask(Asks.ReadMarkers(on))
        readMarkers = readMarkersFrom(r) ?: on
    }

    /** Sets whether the contact is told who hosts them, and notes the host's answer. */
    fun tellWhere(id: Id, name: String, yes: Boolean) = act {
        val r = service.ask(Asks.Contact(id.ref, if (yes) "name-hosts" else "no-hosts"))
        // A missing name is passed as empty; when no line comes back the note is left as it was.
        namedLine(r.named ?: "", name)?.let { note = it }
    }

    /** Moves the contact off this host onto the given device, and notes the host's answer. */
    fun takeOut(id: Id, name: String, device: String) = act {
        val r = service.ask(Asks.Contact(id.ref, "no-host", host = device))
        namedLine(r.named ?: "", name, device)?.let { note = it }
    }

    /** Regard: sets how the contact is regarded. */
    fun regard(id: Id, setting: String) = act { service.ask(Asks.Contact(id.ref, setting)) }
    /** Rename — a name is one you gave: typed, and yours to change. */
    fun rename(id: Id, name: String) = act { service.ask(Asks.Contact(id.ref, name = name)) }

    /** Refuse: gone from People. They are not told. */
    fun refuse(id: Id, name: String) = act {
        val r = service.ask(Asks.Contact(id.ref, "refuse"))
        stillSees = stillSeesFrom(name, r)
        show(Screen.People)
        note = "$name refused. They are not told."
    }

    /** Once only: asks the host for on-demand retention unless it already uses it, then remembers the choice. */
    private suspend fun phoneKeeps(status: Records.Replies.Status) {
        val prefs = getApplication<Application>().getSharedPreferences("cardinal", Context.MODE_PRIVATE)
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

    internal fun cache(name: String): File =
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

    // If an "opened" marker exists, write the file's path into it instead of opening the file.
    fun openLocal(file: File) {
        val flag = File(getApplication<Application>().filesDir, "opened")
        if (flag.exists()) flag.writeText(file.path) else toOpen = file
    }

    // A note for the user.
    fun say(text: String) = setNote(text)

    // Save a file somewhere the user chose. The service writes bytes to a path we give it, so
    // an external destination is a scratch file the service fills, then we copy its bytes into
    // the place the user picked.
    fun saveAs(at: String, name: String, to: Uri?) = act {
        val app = getApplication<Application>()
        val local = File(app.filesDir, "save-here").exists()
        val dir = if (local) File(app.filesDir, "saved").apply { mkdirs() } else cache("saving")
        // Keep the user's name for a copy, but never trust it as a path (it may be absolute).
        val out = File(dir, if (local) File(name).name else UUID.randomUUID().toString())
        service.ask(Asks.Save(at, out.path))
        // Only the scratch case needs copying; with no destination Uri the bytes stay in the cache
        // file. The copy runs on the IO dispatcher because content resolver streams block.
        if (!local && to != null) withContext(Dispatchers.IO) {
            app.contentResolver.openOutputStream(to)?.use { stream ->
                out.inputStream().use { it.copyTo(stream) }
            }
        }
        setNote("Saved $name")
    }

    // Copy someone else's file into your own files, through Cardinal.
    fun saveToMine(at: String) = act {
        service.ask(Asks.Copy(at, ""))
        setNote("Saved to your files")
    }

    // The contacts you can share with.
    suspend fun sharable(): List<Triple<String, Id, String>> =
        sharableFrom(service.ask(Asks.Contacts()))

    // Share a file with a contact, along with a message.
    fun share(at: String, who: Id, name: String, text: String) = act {
        service.ask(Asks.Share(who.ref, listOf(at), text))
        setNote("Shared with $name")
    }

    fun delete(name: String) = act { service.ask(Asks.Remove(joined(path, name))) }

    // Run an action and refresh, keeping the words it returns as the note.
    private suspend fun waited(work: suspend () -> String): String {
        // Failures never escape: a service error's message, or a fixed fallback, becomes the note.
        // The caller always gets back a string.
        val words = try { work() } catch (e: ServiceError) {
            e.message ?: "Cardinal could not do that"
        } catch (e: IOException) { "Cardinal is not running" }
        setNote(words)
        // Also say it where scripts listen, if a "said" file exists.
        val notes = File(getApplication<Application>().filesDir, "said")
        // One line per note, appended, so earlier notes are kept. The check happens on every call,
        // so creating or deleting the file takes effect at once.
        if (notes.exists()) withContext(Dispatchers.IO) { notes.appendText("$words\n") }
        // The refresh runs after both success and failure, since the failure was already turned
        // into words above.
        load()
        return words
    }

    // The version history of one file.
    suspend fun versions(at: String): List<FileVersion> =
        versionsShown(service.ask(Asks.History(at)).versions.map(::versionFrom))

    // Fetch an old version of a file into the cache, keyed by version, then open it.
    fun openVersion(at: String, name: String, version: Long, chat: ConversationId?) = act {
        val dir = getApplication<Application>().cacheDir
        val out = versionFile(dir, chat, at, version, name)
        // The service writes straight to this path, so its parent directory has to exist before
        // asking.
        out.parentFile?.mkdirs()
        service.ask(Asks.Save(at, out.path, version))
        val flag = File(getApplication<Application>().filesDir, "opened")
        if (flag.exists()) flag.writeText(out.path) else toOpen = out
    }

    // Roll the file back to an old version; returns a note.
    suspend fun restoreVersion(at: String, version: Long): String =
        waited { service.ask(Asks.Restore(at, version)); "Restored" }

    private var lastSaid: Pair<String, Long>? = null

    private val askingWhomState = mutableStateOf<Pair<String,List<String>>?>(null)
    var askingWhom: Pair<String,List<String>>?
        get() = askingWhomState.value
        set(value) { askingWhomState.value = value }

    suspend fun deletedIn(folder: String): List<DeletedFile> =
        service.ask(Asks.Deleted(folder)).files.map(::deletedFrom)

    suspend fun undelete(folder: String, d: DeletedFile, listed: List<DeletedFile>): String =
        waited { undeleteAndNote(folder, d, listed) }

    fun addFrom(uris: List<Uri>) = act {
        val app = getApplication<Application>()
        var added = 0
        for (uri in uris) {
            val name = app.contentResolver.query(uri, null, null, null, null)
                ?.use {
                    val column = it.getColumnIndex(DISPLAY_NAME)
                    if (column >= 0 && it.moveToFirst())
                        it.getString(column)
                    else null
                }
                ?: "file"
            // Each file gets its own directory named by the current time, so the copy keeps its
            // display name and can be removed whole after the put.
            val dir = cache("adding")
                .resolve(System.currentTimeMillis().toString())
                .also(File::mkdirs)
            // Only the last segment of the display name is kept, so a name containing '/' still
            // lands inside `dir`.
            val tmp = dir.resolve(File(name).name)

            withContext(Dispatchers.IO) {
                app.contentResolver.openInputStream(uri)?.use { input ->
                    tmp.outputStream().use { input.copyTo(it) }
                }
            }
            service.ask(Asks.Put(tmp.path, path))
            dir.deleteRecursively()
            added++
        }
        // No files gives "Added 0 files".
        note = if (added == 1)
                "Added 1 file"
            else
                "Added $added files"
    }

    fun addPath(from: String) = act {
        service.ask(Asks.Put(from, path))
        note = "Added ${File(from).name}"
    }

    // The cached picture if it is already here; otherwise starts fetching it and returns null.
    fun picture(who: ConversationId, a: Attached): File? {
        val cache = cache("pictures")
        // The message id and index keep same-named attachments apart.
        val have = cache.resolve(
            "${who.key.replace(':', '-')}-${a.messageId}-${a.index}-${File(a.name).name}"
        )
        if (have.exists()) return have

        // `add` is false while the path is already in the set, so one picture is fetched at most
        // once at a time.
        if (fetching.add(have.path))
            viewModelScope.launch {
                try {
                    service.ask(
                        Asks.SaveAttachment(
                            who.whoRef,
                            (a.messageId.ref),
                            a.index.toLong(),
                            have.path,
                            who.groupRef
                        )
                    )
                    picturesHere++
                } catch (e: Exception) {
                    // a failed fetch is tried again on the next call
                } finally {
                    fetching.remove(have.path)
                }
            }
        return null
    }

    fun up() {
        // "a/b/c" becomes "a/b"; a path with no '/' becomes "".
        path = path.substringBeforeLast('/', "")
        refresh()
    }

    fun makeInvitation(
        hostsOnly: Boolean,
        address: String,
        meantFor: String = ""
    ) = act {
        makeInvitation(meantFor, this@AppModel, address, hostsOnly)
    }

    // Drops the answered question at once, then passes the answer to the service.
    fun answerApp(answer: Asks.AppAnswer) {
        val id = answer.id
        appQuestions = appQuestions.filter { it.id != id }

        act { service.ask(answer) }
    }

    fun revokeApproval(id: Id) = act {
        service.ask(Asks.ApprovalRevoke(id.ref))
    }

    internal fun sayOnce(words: String) {
        val now = System.currentTimeMillis()
        val last = lastSaid
        // The same words within 10,000 ms (10 s) are dropped; a suppressed call leaves `lastSaid`
        // alone, so the window runs from the last time they were shown.
        if (last != null && last.first == words && now - last.second < 10_000) return

        lastSaid = words to now
        note = words
    }

    fun heard(e: Typed) {
        viewModelScope.launch { heard(e, this@AppModel) }
    }

    fun meantForSeen(useTheirs: Boolean) {
        val meant = meantFor ?: return
        meantFor = null
        if (useTheirs) clearName(meant.who)
    }

    // A second `arrived` simply replaces the first.
    fun arrive(link: String) {
        arrived = link
        show(Screen.Add(false))
    }

    fun tookArrived() { arrived = null }

  private var pairingFollowed: Job? = null

  fun addDevice(code: String, admin: Boolean) {
    act {
      val reply = service.ask(
          Asks.PairType(code.trim(), admin = if (admin) true else null))
      val name = reply.name
      note = if (admin) "$name is added. It can manage your other devices."
      else "$name is added."
    }
  }

  fun beginSetup() {
    act {
      val begun = service.ask(Asks.SetupBegin())
      setup = SetupStep.Words(begun.words, begun.ask.map { it.toInt() })
    }
  }

  fun wordsWritten(ask: List<Int>) {
    setup = SetupStep.Check(ask)
  }

  fun finishSetup(name: String, first: String, second: String) {
    waiting("setup") {
      finishSetup(first, second, this@AppModel, name)
      load()
    }
  }

  fun nameThisDevice() {
    setup = SetupStep.NameDevice(phoneName())
  }

  fun joinDevices(device: String) {
    act {
      val reply = service.ask(
          Asks.PairShow(device.trim().ifEmpty { phoneName() }))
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
          val now = service.ask(Asks.PairStatus())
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
      val reply = service.ask(Asks.Me(name.trim()))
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

    /** Set or replace someone's profile picture. */
    fun pictureFrom(id: Id, uri: Uri) = act {
        val app = getApplication<Application>()
        val copy = File(cache("outgoing"), "picture-${System.currentTimeMillis()}")
        withContext(Dispatchers.IO) { pictureFrom(app, uri, copy) }
        service.ask(Asks.Contact(id.ref, picture = copy.path))
        // Removed only after the service has answered the request naming this path.
        copy.delete()
        setNote("Picture set")
    }

    /** Set someone's picture from one of their pictures in this conversation. */
    fun pictureFromMessage(who: ConversationId, a: Attached) = act {
        val dir = cache("pictures")
        // Only the last part of the attachment name is kept, so the saved file stays inside this
        // folder; an existing file is reused without saving again.
        val kept = File(dir, "${who.key.replace(':', '-')}-${a.messageId}-${a.index}-${File(a.name).name}")
        if (!kept.exists()) service.ask(Asks.SaveAttachment(who.whoRef, a.messageId.ref, a.index.toLong(), kept.path, who.groupRef))
        service.ask(Asks.Contact(who.ref, picture = kept.path))
        setNote("Picture set")
    }

    /** Rename a device. A service that cannot rename devices answers `unknown command`; say so plainly instead. */
    fun renameDevice(key: Id, name: String) = act {
        try {
            service.ask(Asks.DeviceRename(key.ref, name.trim()))
        } catch (e: ServiceError) {
            if (e.message?.contains("unknown command") == true) {
                setNote("This version of Cardinal cannot rename devices. Update it to rename one.")
            } else throw e
        }
    }

    fun moveTo(from: String, folder: String) = act { moveFileTo(from, folder) }

    /** The folder's subfolders, and the category flag of its place. */
    suspend fun foldersIn(folder: String): Pair<List<FileEntry>, Boolean> {
        val reply = service.ask(Asks.Files(folder))
        return reply.files.map { fileFrom(it) }
            .filter { it.folder }
            .let { it to placeFrom(reply.place).category }
    }

    /**
     * The thumbnail for a picture or a PDF, or null.
     *
     * Only one thumbnail renders at a time.
     */
    suspend fun thumbnail(at: String, entry: FileEntry): Bitmap? {
        if (!entry.picture && !entry.pdf) return null
        // A missing size counts as zero and so passes both size limits.
        val size = entry.size ?: 0L
        // Retention that is still null allows PDFs and large files.
        val allowed = retention != "on-demand"
        /* On-demand retention renders no PDF and no file over 16 MiB. */
        if (!allowed && (entry.pdf || size > 16L shl 20)) return null
        // This 50,000,000-byte limit holds whatever the retention.
        if (size > 50_000_000L) return null
        // The key covers path, size and time, so a file that changes size or time gets a new
        // thumbnail name instead of a stale one.
        val key = Integer.toHexString("$at|${entry.size}|${entry.time}".hashCode())
        val small = File(cache("thumbs"), "file-$key.png")
        return thumbing.withLock {
            withContext(Dispatchers.IO) { makeThumbnail(small, entry, at) }
        }
    }

    /** A small render of a picture already saved on this device. */
    suspend fun smallPicture(kept: File): Bitmap? = withContext(Dispatchers.IO) {
        val small = File(cache("thumbs"), "msg-${kept.name}.png")
        if (!small.exists()) makeThumb(kept, false, small, 720)
        // Checked again because the render may leave no file.
        if (small.exists()) android.graphics.BitmapFactory.decodeFile(small.path) else null
    }

    /** Open the folder shared with someone, setting the call aside when opened from one. */
    fun openShared(who: ConversationId, fromCall: Boolean = false) = act {
        val at = sharedFolder(who)
        if (at == null) {
            setNote("There is no folder shared with them yet.")
        } else {
            if (fromCall) callAside = true
            screen = Screen.Files
            path = at
        }
    }

    /** A new file for the camera to write into. */
    fun photoFile(): File {
        // The US locale keeps ASCII digits, and dots stand in for colons in the time.
        val stamp = java.text.SimpleDateFormat("yyyy-MM-dd HH.mm.ss", java.util.Locale.US)
            .format(java.util.Date())
        return File(cache("camera"), "Photo $stamp.jpg")
    }

    var incoming: Incoming? by mutableStateOf(Incoming(emptyList(), ""))

    /// What another app shared in: files and the text that came with them.
    data class Incoming(val uris: List<Uri>, val text: String)

    /// The path of the shared folder holding the conversation with who, or null when there is none.
    /// Every category is searched and the last match wins.
    private suspend fun sharedFolder(who: ConversationId): String? {
        val share = service.ask(Asks.Files("")).files
            .filter { it.category == true }
            .map { it.name }
        var found: String? = null
        for (category in share) {
            for (file in service.ask(Asks.Files(category)).files) {
                if (conversationOf(file) == who) found = joined(category, file.name)
            }
        }
        return found
    }

    /// The name something is called, for what the user sees and for the cached copy that has to go on carrying it.
    fun shownName(uri: Uri): String =
        try {
            getApplication<Application>().contentResolver.query(uri, null, null, null, null)?.use { at ->
                val column = at.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                // A missing name column or an empty cursor falls through to the last path segment,
                // then to "file".
                if (column >= 0 && at.moveToFirst()) at.getString(column) else null
            }
        } catch (e: Exception) {
            null
        } ?: uri.lastPathSegment?.substringAfterLast('/') ?: "file"

    /// Deliver what was shared to who.
    /// Shared files are first copied into the cache; with text they go out in one message, without text they are put
    /// into the folder shared with that person.
    /// The copies are removed afterwards, whatever happened.
    fun shareIncoming(what: Incoming, who: Id, name: String, message: String) {
        act {
            val app = getApplication<Application>()
            // With no files, the shared text and the message are trimmed, empties are dropped and
            // the rest joined by a newline; " hi " and "" give "hi". With files, only the message
            // is sent.
            val text = if (what.uris.isEmpty()) listOf(what.text.trim(), message.trim()).filter { it.isNotEmpty() }.joinToString("\n")
            else message.trim()
            val dir = File(cache("sharing"), System.currentTimeMillis().toString()).apply { mkdirs() }
            try {
                val copies = ArrayList<String>()
                for ((index, uri) in what.uris.withIndex()) {
                    // One subfolder per index, so two files with the same shown name do not
                    // overwrite each other.
                    val slot = File(dir, index.toString()).apply { mkdirs() }
                    // Taking only the last name part keeps a shown name containing separators
                    // inside the slot.
                    val copy = File(slot, File(shownName(uri)).name)
                    val read = withContext(Dispatchers.IO) {
                        app.contentResolver.openInputStream(uri)?.use { input ->
                            copy.outputStream().use { input.copyTo(it) }
                        }
                    }
                    // A null stream stops the whole share before anything is sent; finally still
                    // removes the copies.
                    if (read == null) {
                        note = "${copy.name} could not be read from the app that shared it"
                        return@act
                    }
                    copies.add(copy.path)
                }
                // With text, every copy goes as an attachment to that one message and no folder is
                // looked up.
                if (text.isNotEmpty()) service.ask(Asks.Say(who.ref, text, null, copies))
                else if (copies.isNotEmpty()) {
                    val to = sharedFolder(ConversationId.with(who))
                    if (to == null) { note = "There is no folder shared with them yet."; return@act }
                    for (copy in copies) service.ask(Asks.Put(copy, to))
                }
                note = "Shared with $name"
            } finally {
                // Runs on every exit, including the early returns above.
                dir.deleteRecursively()
            }
        }
    }

    fun openConversation(who: ConversationId) = show(Screen.Chat(who))

    /// Back to the call.
    fun backToCall() { callAside = false }

    /// Step away and leave the call running.
    fun stepAside() {
        callAside = true
        val chat = getCallConversation() ?: return
        // Opens the call's chat only when it is not already on screen.
        if ((screen as? Screen.Chat)?.id != chat) show(Screen.Chat(chat))
    }

    /// The conversation of the current call: the group's when there is one, otherwise the person's.
    fun getCallConversation(): ConversationId? {
        callGroup?.let { ConversationId.of(it) }?.let { return it }
        val who = callWho ?: return null
        // An existing one-to-one entry for the caller is preferred over building a new id.
        return people.firstOrNull { !it.isGroup && sameWho(who, it.id.id) }?.id ?: ConversationId.with(who)
    }

    init {
        // Follows the chosen text size.
        viewModelScope.launch {
            // Runs for the model's whole life, so chatScale changes whenever the chosen size does,
            // even with no chat open.
            TextSize.of(getApplication<Application>()).collect { size -> chatScale = size }
        }

        // Refreshes the devices screen and the open conversation's reach while they're shown.
        viewModelScope.launch {
            // These loops never end by themselves; they stop only when viewModelScope is cancelled
            // as the model is cleared.
            while (true) {
                // The wait comes first, so the first refresh happens five seconds after creation,
                // not at once.
                delay(5_000)
                if (screen == Screen.Devices && away == null) load()
                // About takes precedence over Connection; on any other screen this is null and no
                // reach is fetched.
                val conversation = (screen as? Screen.About)?.id ?: (screen as? Screen.Connection)?.id
                // Group conversations are skipped: reach and hostings are fetched only for single
                // conversations, and only while the service is up.
                if (conversation != null && away == null && !conversation.group) {
                    loadReach(conversation.id); loadHostings()
                }
            }
        }
        // Keeps the Bluetooth state fresh while the network settings are shown.
        viewModelScope.launch {
            while (true) {
                delay(2_000)
                // Polls only while the network settings are open, the service is running and
                // Bluetooth reports something nearby; elsewhere each pass costs only the
                // two-second wait.
                if (screen == Screen.Part(SettingsPart.NETWORK) && away == null && bluetooth.nearby) {
                    try {
                        // Errors from the service or the socket are dropped so the loop keeps
                        // polling; on failure the previous Bluetooth state stays shown.
                        val reply = service.ask(Asks.Bluetooth())
                        bluetooth = reply.bluetoothFrom().bridged(BluetoothBridge.trouble)
                    } catch (e: ServiceError) {} catch (e: IOException) {}
                }
            }
        }
        // The service is started each time this model is created, before news is collected.
        // Android requires a service started this way to call startForeground promptly, or the
        // system stops it.
        application.startForegroundService(
            Intent(application, CardinalService::class.java),
        )
        viewModelScope.launch {
            // collectLatest cancels the handling of an event still suspended in onNews as soon as
            // a newer one arrives, so onNews must leave state sound if it is stopped mid-way.
            service.news { heard(it) }.collectLatest { event -> onNews(event) }
        }
    }
}

const val CONNECT = "connect"
const val SETUP = "setup"

internal val SetupStep.afterRecovery: Boolean
    get() = this is SetupStep.Reading || this is SetupStep.NewWords || this is SetupStep.PairAgain

/**
 * Writes a PNG thumbnail of src (its first page when pdf) at most `most` pixels on the longer side,
 * through a ".part" file renamed into place.
 */
fun makeThumb(src: File, pdf: Boolean, to: File, most: Int) {
    val bitmap: Bitmap = if (pdf) {
        ParcelFileDescriptor.open(src, ParcelFileDescriptor.MODE_READ_ONLY).use { fd ->
            PdfRenderer(fd).use { doc ->
                if (doc.pageCount == 0) return
                doc.openPage(0).use { page ->
                    val scale = most.toFloat() / maxOf(page.width, page.height)
                    // At least one pixel, so a very thin page still gets a bitmap.
                    val w = maxOf(1, (page.width * scale).toInt())
                    val h = maxOf(1, (page.height * scale).toInt())
                    val b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                    // Paint a white background so parts the page leaves blank aren't transparent
                    // in the PNG.
                    b.eraseColor(Color.WHITE)
                    page.render(b, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    b
                }
            }
        }
    } else {
        try {
            ImageDecoder.decodeBitmap(ImageDecoder.createSource(src)) { d, info, _ ->
                // Only ever shrink, never enlarge.
                val scale = minOf(1f, most.toFloat() / maxOf(info.size.width, info.size.height))
                d.setTargetSize(
                    maxOf(1, (info.size.width * scale).toInt()),
                    maxOf(1, (info.size.height * scale).toInt()),
                )
                d.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
            }
        } catch (e: Exception) {
            // An unreadable image writes nothing.
            return
        }
    }
    to.parentFile?.mkdirs()
    // Renaming a finished file means `to` never holds a half-written PNG.
    val part = File(to.path + ".part")
    FileOutputStream(part).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    part.renameTo(to)
}

fun invitationTrouble(said: String?): String {
    val s = (said ?: "").trim()
    return when {
        s.isEmpty() -> "That didn't connect. Check what you pasted, or ask them to send it again."
        // "not" is matched case-sensitively, unlike "invitation".
        s.contains("invitation", ignoreCase = true) && (s.contains("not") || s.contains("invalid")) ->
            "This isn't a Cardinal invitation. Ask them to send it again."
        else -> {
            // "server said no" becomes "Server said no.".
            val tidy = if (s.isNotEmpty()) s[0].uppercase() + s.substring(1) else s
            if (tidy.endsWith('.')) tidy else "$tidy."
        }
    }
}
