package network.cardinal.client

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex

/**
 * Fields backed by mutableStateOf are Compose snapshot state, so composables reading them
 * recompose on change. Plain fields such as groupRoles, retention, whose and the job handles are
 * not observed.
 */
class AppModel(application: Application) : AndroidViewModel(application) {
    private companion object {
        const val ASK_WHY_EVERY = 15
    }

    /**
     * The first screen follows Client.attention when it holds a value and falls back to Home when
     * it is null.
     */
    private var shownScreen by mutableStateOf(Client.attention.value ?: Screen.Home)
    private var people by mutableStateOf(emptyList<Peer>())
    /**
     * The cast widens the state's type to CardinalApi? so a client can be stored later; a bare
     * null would infer a state that can only ever hold null.
     */
    private var api by mutableStateOf(null as CardinalApi?)

    private var calls by mutableStateOf(emptyList<Call>())
    /**
     * A plain map, so replacing it does not by itself redraw anything that reads it.
     */
    private var groupRoles = emptyMap<Id, String>()

    private var waiting by mutableStateOf(emptyList<WaitingInvite>())

    private var members by mutableStateOf(emptyList<Member>())
    private var leftTheGroup by mutableStateOf(false)
    private var takenOutOfGroup by mutableStateOf(false)
    private var myRole by mutableStateOf("unknown")
    private var met by mutableStateOf(emptyList<String>())
    private var reachNow by mutableStateOf(emptyMap<String, Reach>())
    private var neighbour by mutableStateOf(null as DirectLink?)
    private var hostings by mutableStateOf(emptyList<String>())

    private var pending by mutableStateOf(emptyList<PendingMessage>())
    private var failed by mutableStateOf(emptyList<String>())
    private var sleepAllowed by mutableStateOf(true)
    /**
     * canUseFullScreenIntent exists only from API 34, so older devices skip the call and count as
     * allowed; a missing NotificationManager also counts as allowed.
     */
    private var fullScreenAllowed by mutableStateOf(
        android.os.Build.VERSION.SDK_INT < 34 || application.getSystemService(
            android.app.NotificationManager::class.java,
        )?.canUseFullScreenIntent() ?: true,
    )
    private var quietMessages by mutableStateOf(false)
    private var askSleep by mutableStateOf(false)
    private var recovered by mutableStateOf(false)
    private var unreadable by mutableStateOf(0)
    private var messages by mutableStateOf(emptyList<Timestamped>())
    private var files by mutableStateOf(emptyList<FileItem>())
    private var path by mutableStateOf(emptyList<Pair<String, String>>())
    private var place by mutableStateOf(0)

    private var toOpen by mutableStateOf(null as String?)
    private var picturesHere by mutableStateOf(emptyMap<String, LocalPicture>())
    /**
     * Not snapshot state: adding or removing keys triggers no recomposition.
     */
    private val fetching = mutableSetOf<String>()
    private var sort by mutableStateOf("name")
    private var retention = "forever"
    /**
     * A coroutine Mutex is not reentrant, so code holding it must not try to lock it again.
     */
    private val thumbing = Mutex()
    private var devices by mutableStateOf(null as DeviceList?)
    private var copies by mutableStateOf(emptyMap<String, Device>())
    private var sync by mutableStateOf<Sync<String, SyncModel.Prompt?>>(Sync.Clear)

    private var away by mutableStateOf<Sync<String, List<Away>>>(Sync.Clear)

    private var notSaved by mutableStateOf(emptyList<String>())

    private var stillSees by mutableStateOf(false)

    var newDevices by mutableStateOf(null as String?)

    private var whose = ""

    private var haveAlwaysOn by mutableStateOf(false)
    private var network by mutableStateOf(null as ConnectInfo?)
    var routers by mutableStateOf(emptyList<Router>())
    var bluetooth by mutableStateOf(false)
    var readMarkers by mutableStateOf(true)
    var usage by mutableStateOf(null as Usage?)

    private var keepOld by mutableStateOf(emptyMap<String, String>())

    private var emptied by mutableStateOf<Pair<Int, Int>?>(null)

    private var keptChanges by mutableStateOf(0)
    private var refused by mutableStateOf(0)

    private var needsSetup by mutableStateOf(Setup(null, true, true, true, true))

    private var setup by mutableStateOf<FirstRun>(FirstRun.New)
    private var note by mutableStateOf<String?>(null)
    private var invitation by mutableStateOf<Invitation?>(null)
    private var invitationFor by mutableStateOf("")
    private var appQuestions by mutableStateOf(emptyList<AppQuestion>())

    private var approvals by mutableStateOf(
        emptyList<Approval<JsonObject?>>(),
    )

    private var meantFor by mutableStateOf("")
    private var arrived by mutableStateOf(0)
    private var lastSaid = "" to 0L
    private var asking = false

    private var resumed = false
    private var looking = false
    private var metered = false
    private var awayFor = 0
    /**
     * The handle is kept so the running job can be cancelled; null means none is held.
     */
    private var clock: Job? = null
    /**
     * Built from the Application rather than an Activity, so it holds no Activity that this
     * longer-lived model could keep alive.
     */
    private var sound = CallSound(application)
    private var callId: Id? = null
    private var callingBack: ConversationId? = null
    private var inCall = false
    private var callName by mutableStateOf("")
    private var callPicture by mutableStateOf(null as String?)
    private var myName by mutableStateOf("")
    /**
     * Casting to Connection types the state as the supertype, so any other Connection can be
     * assigned, not only Ended.
     */
    private var callState by mutableStateOf(Connection.Ended as Connection)
    private var callSeconds by mutableStateOf(0L)
    private var callPeople by mutableStateOf(emptyList<Person>())
    private var callInGroup by mutableStateOf(null as Id?)
    private var callWho by mutableStateOf(null as Id?)
    private var callGroup by mutableStateOf(null as Id?)
    private var callVoices by mutableStateOf(emptyList<Voice>())
    private var callAside by mutableStateOf(null as CallAside?)
    private var muted by mutableStateOf(false)
    private var speaker by mutableStateOf(false)
    private var callVideo by mutableStateOf(null as CallVideo?)
    private var cameraOn by mutableStateOf(false)

    private var cameraTrouble by mutableStateOf(null as Connection?)
    private var videoShown by mutableStateOf(false)

    private var camerasSaid by mutableStateOf(emptyList<BrowserCamera>())

    private var sharing by mutableStateOf(false)

    private var chatScale by mutableStateOf(1f)

    private val drafts = mutableMapOf<ConversationId, String>()

    private var pip by mutableStateOf(null as View?)
    private var videoShowing by mutableStateOf(null as View?)

    private var networkPutAside by mutableStateOf(false)
    private var hostSaid by mutableStateOf(emptyList<Cast>())
    private var offering by mutableStateOf<RemoteVideo?>(null)
    private var earlier by mutableStateOf(emptyList<Timestamped>())
    private var pagesBack = 42
    private var callMembersFor: Id? = null

    /**
     * Cached per Id outside snapshot state, so updates here reach the screen only through
     * callMembers.
     */
    private val callMembersSeen = mutableMapOf<Id, Pair<String, List<Member>>>()
    private var ring by mutableStateOf(false)
    private var callAdmins by mutableStateOf(emptySet<String>())
    private var callMembers by mutableStateOf(emptyList<Member>())
    private var onTheCall by mutableStateOf(emptySet<String>())
    private var callPeopleOpen by mutableStateOf(false)
    private var callSheet by mutableStateOf(false)
    private var callPicked by mutableStateOf<String?>(null)
    private var leaving by mutableStateOf(false)
    private var rejoin by mutableStateOf<Rejoin?>(null)
    private var mine by mutableStateOf(emptyList<Call>())
    private var guarding by mutableStateOf(false)
    private var shownInvitation by mutableStateOf<Invitation?>(null)
    private var recoverSaid by mutableStateOf<Recover?>(null)
    private var finishSaid by mutableStateOf<Finish?>(null)
    private var finishing by mutableStateOf(false)
    /**
     * Public and built from the Application, so screens can reach it for as long as this model
     * lives.
     */
    val service = ServiceLink(application)
    private var attaching by mutableStateOf(false)
    private var askingWhom by mutableStateOf(false)
    private var incoming by mutableStateOf(emptyList<InboxFile>())
    private var cameras: Cameras? = null
    private var wantCamera = false
    private var endedSeen: Id? = null
    private var waitEnds: Job? = null
    private var following: Job? = null
    private var pairingFollowed: Job? = null
    private var answering = false
}
