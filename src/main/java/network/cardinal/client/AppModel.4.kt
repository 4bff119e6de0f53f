package network.cardinal.client

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// This file holds one section of the AppModel class: chat text size, per-conversation drafts,
// picture-in-picture and video state, the put-aside network name, screen navigation, and
// background refreshes. The members below are declared in other sections and are used here:
//   private val shownScreen: Screen
//   var screen: Screen
//   val network: Network
//   var away: String?
//   var refused: Store?
//   var setup: SetupStep
//   var note: String?
//   var chatScale: Float
//   internal suspend fun load()
//   var offering: ConversationId?
//   var earlier: Boolean
//   var path: String
//   fun up()
//   var reachNow: String?
//   var neighbour: String?
//   var emptied: String?
//   var members: List<Member>
//   var myRole: String
//   var messages: List<Message>
//   var recovered: Recovered?
//   var unreadable: String?
class AppModel(app: Application) : AndroidViewModel(app) {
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

  // A network put aside; it is also kept in the "network" preferences.
  private val networkPutAsideState = mutableStateOf<String?>(null)
  var networkPutAside: String?; get() = networkPutAsideState.value; private set(v) { networkPutAsideState.value = v }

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
    if (refused != null || asking || awayFor % 15 != 2) return
    asking = true
    viewModelScope.launch {
      val app = getApplication<Application>()
      val store = withContext(Dispatchers.IO) { fetchStore(app) }
      val stopped = withContext(Dispatchers.IO) { fetchStopped(app) }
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
      val declined = withContext(Dispatchers.IO) { fetchWhy(app) }
      if (declined != null) { note = if (saysAlreadyRunning(declined)) "Cardinal is already running." else declined; return@launch }
      TextSize.clear(app)
      // The count restarts at zero, so the next background ask comes on the 2nd call again.
      refused = null; awayFor = 0; setup = SetupStep.Start
      app.startForegroundService(Intent(app, CardinalService::class.java))
    }
  }

  fun clearNote() { note = null }

  private var awayFor = 0
  private var asking = false
  private var pagesBack = 1

  fun show(next: Screen) {
    fun whose(s: Screen) = (s as? Screen.About)?.id ?: (s as? Screen.Connection)?.id
    // Moving to a different conversation, or to a screen with none, drops reachNow and neighbour.
    if (whose(screen) != whose(next)) { reachNow = null; neighbour = null }
    // An offer survives only while staying on the same conversation's Connection screen.
    if (next !is Screen.Connection || offering != next.id) offering = null
    screen = next; emptied = null
    if (next is Screen.Files) path = ""
    if (next is Screen.Chat) {
      // A chat opens fresh, at its newest page.
      messages = emptyList(); earlier = false; pagesBack = 1; recovered = null; unreadable = null
      // Members are kept only when coming from this same conversation's About screen.
      if (shownScreen !is Screen.About || (shownScreen as Screen.About).id != next.id) {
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
  fun refresh() { viewModelScope.launch { load(); } }
}
