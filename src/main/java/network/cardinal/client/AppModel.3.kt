package network.cardinal.client

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import java.io.File

/**
 * Holds the app's shown state as Compose state, so views that read a property recompose when it
 * changes. Most setters are private, so views read the state but do not change it.
 */
class AppModel(application: Application) : AndroidViewModel(application) {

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
    private var shownScreen by mutableStateOf<Screen>(Screen.ChatList)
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
    /// The owner's role in the open group.
    var myRole by mutableStateOf<String?>(null)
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
    var failed by mutableStateOf<Map<String, String>?>(null)
        internal set
    var sleepAllowed by mutableStateOf(true)
        private set
    var fullScreenAllowed by mutableStateOf(true)
        private set
    var quietMessages by mutableStateOf(false)
        private set
    var askSleep by mutableStateOf(true)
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
    var path by mutableStateOf<String?>(null)
        private set
    var place by mutableStateOf<Place?>(null)
        private set
    /// A file waiting for an app to open it with.
    var toOpen by mutableStateOf<File?>(null)
        private set
    var picturesHere by mutableStateOf(0)
        private set
    var sort by mutableStateOf(Sort.Newest)
    /// The devices the owner has signed in.
    var devices by mutableStateOf<List<Device>>(emptyList())
        private set
    var copies by mutableStateOf<String?>(null)
        private set
    var sync by mutableStateOf<String?>(null)
        private set
    var away by mutableStateOf<String?>(null)
        private set
    var notSaved by mutableStateOf<String?>(null)
        private set
    internal var stillSees by mutableStateOf<Waiting?>(null)
    var newDevices by mutableStateOf<List<AlwaysOn>>(emptyList())
        private set
    var haveAlwaysOn by mutableStateOf(false)
        private set
    /// How the network stands, as the app reports it.
    var network by mutableStateOf<Network?>(null)
        private set
    var routers by mutableStateOf<Routers?>(null)
        internal set
    /// The nearby bluetooth stack, as the app reports it.
    var bluetooth by mutableStateOf<BluetoothState?>(null)
        private set
    var readMarkers by mutableStateOf<Boolean?>(null)
        private set
    var usage by mutableStateOf<List<SpaceUsage>>(emptyList())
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
    var setup by mutableStateOf<SetupStep?>(null)
        internal set
    var note by mutableStateOf<String?>(null)
        internal set
    var invitation by mutableStateOf<String?>(null)
        internal set
    var invitationFor by mutableStateOf<String?>(null)
        internal set
    var appQuestions by mutableStateOf<List<AppQuestion>>(emptyList())
        private set
    var approvals by mutableStateOf<List<ApprovedSpace>>(emptyList())
        private set
    var meantFor by mutableStateOf<MeantFor?>(null)
    var arrived by mutableStateOf<String?>(null)
        private set
    var callName by mutableStateOf<String?>(null)
    var callPicture by mutableStateOf<String?>(null)
    var myName by mutableStateOf<String?>(null)
        private set
    var callState by mutableStateOf<String?>(null)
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
}
