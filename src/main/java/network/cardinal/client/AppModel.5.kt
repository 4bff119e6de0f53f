package network.cardinal.client

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import java.io.IOException
import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Records

class AppModel(application: Application, internal val service: ServiceLink) :
    AndroidViewModel(application) {
    private var callingBack: ConversationId? = null
    private var metered = false
    private var resumed = false
    private var groupRoles: Map<Id, String> = emptyMap()
    private var retention: String? = null

    /** Reloads the service state and whatever the current screen shows. */
    internal suspend fun load() {
        try {
            val hello = service.ask(Asks.Hello()) as Records.Replies.Hello
            // When the hello reply yields an away reason, nothing else is asked or refreshed on
            // this pass.
            awayFrom(hello)?.let {
                setAway(it)
                return
            }
            // Must be set before the calls are loaded, since that step depends on it.
            api = hello.api.toInt()
            val status = service.ask(Asks.Status()) as Records.Replies.Status
            // A setup that is still after recovery counts like a missing identity, so the rest of
            // the app state is left untouched.
            if (status.identity == null || setup.afterRecovery) {
                needsSetup = true
                setAway(null)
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
            setAway(null)
            phoneKeeps(status)
            metered = status.conditions.metered
            retention = status.retention
            sync = syncLine(status)
            notSaved = notSavedLine(status)
            network = networkFrom(status.network)
            lookForNewDevices(status)
            loadCall()

            val them = (service.ask(Asks.Conversations()) as Records.Replies.Conversations)
                .conversations.map { personFrom(it) }
            val groups = service.ask(Asks.Groups()) as Records.Replies.Groups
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
            people = (them + theirs).sortedByDescending { it.latest }

            // The questions are optional, so a failure leaves them empty instead of ending the
            // load.
            appQuestions = try {
                (service.ask(Asks.AppQuestions()) as Records.Replies.AppQuestions)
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
                (service.ask(Asks.Introductions()) as Records.Replies.Introductions)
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
                    val reply = service.ask(Asks.Files(path)) as Records.Replies.Files
                    files = reply.files.map { fileFrom(it) }
                    place = placeFrom(reply.place)
                }
                Screen.Devices -> {
                    myName = (service.ask(Asks.Me()) as Records.Replies.Me).name
                    devices = status.devices.map { deviceFrom(it) }
                    copies = (listOf(copiesLine(status)) + holderLines(status)).joinToString("\n")
                    loadGuardians()
                }
                Screen.Settings, is Screen.Part -> {
                    myName = (service.ask(Asks.Me()) as Records.Replies.Me).name
                    if (showsGuardians(s)) loadGuardians()
                    sleepAllowed = sleepAllowedNow()
                    fullScreenAllowed = fullScreenAllowedNow()
                    quietMessages = Notices.quiet(getApplication<Application>())
                    loadHostings()
                    routers = routersFrom(status.router)
                    // Falls back to the state in the status reply when the service can't say more.
                    val state = try {
                        bluetoothFrom(service.ask(Asks.Bluetooth()) as Records.Replies.Bluetooth)
                    } catch (e: ServiceError) {
                        bluetoothFrom(status.bluetooth)
                    }
                    bluetooth = bridged(state, BluetoothBridge.trouble)
                    // Null means the service couldn't say, as distinct from an empty answer.
                    readMarkers = try {
                        readMarkersFrom(service.ask(Asks.ReadMarkers()) as Records.Replies.ReadMarkers)
                    } catch (e: ServiceError) {
                        null
                    }
                    keepOld = status.old.keep
                    // Approvals are only refreshed for the applications part; other screens keep
                    // the last value.
                    if (s == Screen.Part(SettingsPart.APPLICATIONS)) {
                        approvals = try {
                            approvalsBySpace(
                                (service.ask(Asks.Approvals()) as Records.Replies.Approvals)
                                    .approvals.map { approvalFrom(it) }
                            )
                        } catch (e: ServiceError) {
                            null
                        }
                    }
                    usage = try {
                        (service.ask(Asks.SpaceUsage()) as Records.Replies.SpaceUsage)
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
            setAway("Starting Cardinal")
        }
    }

    private companion object
}
