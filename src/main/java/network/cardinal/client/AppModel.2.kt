package network.cardinal.client

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.IOException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Records

/**
 * Holds what the screens show. Most fields are Compose state, so any write recomposes whatever
 * reads them. All background work runs in viewModelScope and ends with the model.
 */
class AppModel(application: Application) : AndroidViewModel(application) {
    private companion object

    /** The link to the background service. */
    val service = ServiceLink(CardinalService.socketPath(application))

    /** Where we are. */
    private var shownScreen by mutableStateOf<Screen>(Screen.People)

    /** Every person you've met. */
    var people by mutableStateOf(emptyList<Person>())

    var api by mutableStateOf(2)

    /** Every group call going on right now. */
    var calls by mutableStateOf(emptyList<Call>())

    /** This device's role in each group. */
    private var groupRoles: Map<Id, String> = emptyMap()

    /** People knocking, waiting for in. */
    var waiting by mutableStateOf(emptyList<Waiting>())

    /** Who's on the group call you're in. */
    var members by mutableStateOf(emptyList<Member>())

    /** The group you had to leave. */
    var leftTheGroup by mutableStateOf<GroupLeft?>(null)

    /** The group you were taken out of. */
    var takenOutOfGroup by mutableStateOf<TakenOut?>(null)

    /** What this device is for, as the server told us. */
    var myRole by mutableStateOf("")

    var met by mutableStateOf("")

    /** What the server last said about reaching the person you're talking to. */
    var reachNow by mutableStateOf<String?>(null)

    var neighbour by mutableStateOf<String?>(null)

    /** Where the devices you've chosen keep your messages. Null until loaded. */
    var hostings by mutableStateOf<Map<String, String>?>(null)

    /** Messages queued for people who weren't reachable, by the name they were queued for. */
    var pending by mutableStateOf<Map<String, Int>?>(null)

    /** Messages that reached no one at all, grouped by their cause. */
    var failed by mutableStateOf<Map<String, Int>>(emptyMap())

    /** Whether Cardinal may sleep when you close it. */
    var sleepAllowed by mutableStateOf(sleepAllowedNow())

    /** Whether Cardinal may show itself over a locked screen. */
    var fullScreenAllowed by mutableStateOf(true)

    /** Whether message notifications hide their details. */
    var quietMessages by mutableStateOf(Notices.quiet(application))

    /**
     * Private state; screens cannot set it directly.
     */
    private var askSleep by mutableStateOf(false)

    /** Sent messages whose fate was uncertain, waiting for you to say whether they reached. */
    var recovered by mutableStateOf<List<Recovered>?>(null)

    /** Messages that can no longer be read. */
    var unreadable by mutableStateOf<List<HistoryMessage>?>(null)

    /** The open conversation, oldest first. */
    var messages by mutableStateOf(emptyList<HistoryMessage>())

    /** What's on offer where you are, files and folders both. */
    var files by mutableStateOf(emptyList<Listing>())

    /** Where you are, relative to the directory you chose; "" is the directory itself. */
    var path by mutableStateOf("")

    /** Where you're looking. */
    var place by mutableStateOf(Place())

    /** A file just received and waiting to be looked at, by its name there. */
    var toOpen by mutableStateOf<Pair<String, File>?>(null)

    /** How many pictures were shown in the open directory. */
    var picturesHere by mutableStateOf(0)

    /** The thumbnails already fetched, or asked for, by where they sit. */
    private val fetching = mutableSetOf<String>()

    /** How the files are ordered. */
    var sort by mutableStateOf(Sort.Name)

    /**
     * A plain field, not Compose state, so changing it never recomposes anything.
     */
    private var retention = ""

    /** Held while thumbnails are being made. */
    private val thumbing = Mutex()

    /** The devices, as the service reports them. */
    var devices by mutableStateOf(emptyList<network.cardinal.client.Device>())

    /** How you're keeping your messages, in words for everyone. */
    var copies by mutableStateOf("")

    /** How many messages, photos and acknowledgements are still waiting to be delivered. */
    var sync by mutableStateOf("")

    /** Why Cardinal isn't running, or null when it is. */
    var away by mutableStateOf<String?>("Starting Cardinal")

    var notSaved by mutableStateOf<ToSave?>(null)

    /** A device you'd dropped still sees you. */
    var stillSees by mutableStateOf<LeftYouBehind?>(null)

    var newDevices by mutableStateOf(emptyList<String>())

    /**
     * A plain field like retention; writes here are not observed by any screen.
     */
    private var whose = ""

    var haveAlwaysOn by mutableStateOf(false)

    /** What the network says. */
    var network by mutableStateOf(Network())

    /** What your routers say about their reach. */
    var routers by mutableStateOf(Routers())

    /** Bluetooth, as far as this app can ask. */
    var bluetooth by mutableStateOf(BluetoothState())
        /**
         * Only this class writes the Bluetooth state; screens may only read it.
         */
        private set

    /** How far everyone has read in this conversation. */
    var readMarkers by mutableStateOf<ReadMarkers?>(null)

    /** The open usage board, or null when it's shut. */
    var usage by mutableStateOf<Usage?>(null)

    var keepOld by mutableStateOf("")

    var emptied by mutableStateOf<List<Emptied>?>(null)

    var keptChanges by mutableStateOf(emptyList<String>())

    /** Devices that turned you away, with the reason. */
    var refused by mutableStateOf<List<Refused>?>(null)

    /** True until this device has been given somewhere to talk. */
    var needsSetup by mutableStateOf(false)

    /** Where in setting up you are. */
    var setup by mutableStateOf<SetupStep>(SetupStep.Start)

    var note by mutableStateOf<String?>(null)

    var invitation by mutableStateOf<Invitation?>(null)

    var invitationFor by mutableStateOf<String?>(null)

    /**
     * Private, so screens never see this list directly.
     */
    private var appQuestions by mutableStateOf<List<PendingShare>>(emptyList())

    /** Approvals given but not yet sent, and where each was meant to go. */
    var approvals by mutableStateOf<List<Approval>>(emptyList())

    var meantFor by mutableStateOf<ConversationId?>(null)

    /**
     * Private, so only this class reads or changes it.
     */
    private var arrived by mutableStateOf<Arrival?>(null)

    /** The name of whoever the open call is with. */
    var callName by mutableStateOf<String?>(null)

    /** Their picture, if any. */
    var callPicture by mutableStateOf<String?>(null)

    var myName by mutableStateOf("")

    var callState by mutableStateOf("")

    /** How long the open call has been going, in seconds. */
    var callSeconds by mutableStateOf(0L)

    var callPeople by mutableStateOf<List<Id>?>(null)

    /** Whether you've joined the call you have on screen. */
    var callInGroup by mutableStateOf(false)

    var callWho by mutableStateOf<Id?>(null)

    var callGroup by mutableStateOf<CallGroup?>(null)

    var callVoices by mutableStateOf<Map<Id, Float>>(emptyMap())

    var callAside by mutableStateOf(false)

    var muted by mutableStateOf(false)

    /** The call is on speakerphone instead of the receiver. */
    var speaker by mutableStateOf(false)

    var callVideo by mutableStateOf<String?>(null)

    /** Whether the camera is on. */
    var cameraOn by mutableStateOf(false)

    var cameraTrouble by mutableStateOf<String?>(null)

    var videoShown by mutableStateOf(false)

    var camerasSaid by mutableStateOf(false)

    var sharing by mutableStateOf(emptyList<String>())

    /** The chat text size, as a fraction of the usual type size. */
    var chatScale by mutableStateOf(1f)

    /** Unsent text in each open chat. */
    private val drafts = mutableMapOf<ConversationId, String>()

    var pip by mutableStateOf(false)

    var videoShowing by mutableStateOf(false)

    /** Read from the saved network settings. */
    var networkPutAside by mutableStateOf(
        application.getSharedPreferences("network", Context.MODE_PRIVATE).getString("put-aside", null),
    )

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
                val adrift = (screen as? Screen.About)?.id ?: (screen as? Screen.Connection)?.id
                // Group conversations are skipped: reach and hostings are fetched only for single
                // conversations, and only while the service is up.
                if (adrift != null && away == null && !adrift.group) {
                    loadReach(adrift.id); loadHostings()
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
                        val reply = service.ask(Asks.Bluetooth()) as Records.Replies.Bluetooth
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
            service.news().collectLatest { event -> onNews(event) }
        }
    }

    var hostSaid by mutableStateOf<Map<String, String>>(emptyMap())

    var offering by mutableStateOf<String?>(null)

    var earlier by mutableStateOf(false)

    /**
     * A plain counter starting at 1; changing it does not recompose anything.
     */
    private var pagesBack = 1

    /**
     * A plain map, not Compose state, so screens do not see its changes. Keyed by Id, so a second
     * entry for the same Id replaces the first.
     */
    private val callMembersSeen = mutableMapOf<Id, Pair<String, List<Member>>>()

    var ring by mutableStateOf<String?>(null)

    var callAdmins by mutableStateOf(emptyList<Id>())

    var callMembers by mutableStateOf(emptyList<Member>())

    var onTheCall by mutableStateOf(emptySet<Id>())

    var callPeopleOpen by mutableStateOf(false)

    var callSheet by mutableStateOf(CallSheet.NONE)

    var callPicked by mutableStateOf(emptyList<Id>())

    var leaving by mutableStateOf<ConversationId?>(null)

    var rejoin by mutableStateOf(emptyList<ConversationId>())

    var mine by mutableStateOf<CallDuties?>(null)

    var guarding by mutableStateOf(Guarding())

    var shownInvitation by mutableStateOf<String?>(null)

    var recoverSaid by mutableStateOf("")

    var finishSaid by mutableStateOf("")

    var finishing by mutableStateOf(false)

    var attaching by mutableStateOf(emptyList<String>())

    var askingWhom by mutableStateOf<Id?>(null)

    var incoming by mutableStateOf<Pair<ConversationId, String?>?>(null)
}
