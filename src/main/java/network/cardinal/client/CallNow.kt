package network.cardinal.client

import network.cardinal.client.wire.Records

/// What the call shelf draws, in one snapshot.
data class CallNow(
    val name: String,
    val id: Id,
    val picture: String?,
    val state: String,
    val seconds: Long,
    val inGroup: Boolean,
    val who: Id?,
    val group: Id?,
    val people: Int?,
    val voices: Map<Id, CallVoice>,
    val offersVideo: Boolean,
    val theyTakeVideo: Boolean,
    val camerasSaid: Boolean,
    val camerasOn: Set<Id>,
    val onTheCall: Set<Id>,
    val admins: List<String>,
    val forCall: Boolean,
    val callerId: Id?,
    val callerName: String?,
    val callerPicture: String?,
    val joins: Boolean,
    val reach: Reach,
    val conversation: ConversationId,
)

/// The call as the service reports it, in the shape the shelf draws. A call with a group is a
/// group call; its voices are keyed by the sitting's voice id, which is what the media carries as
/// its sender.
fun callNowFrom(call: Records.Call): CallNow {
    val group = call.group?.let(::Id)
    val who = call.who?.let(::Id)
    val voices = call.voices.orEmpty()
    return CallNow(
        name = call.name,
        id = Id(call.id),
        picture = call.picture,
        state = call.state,
        seconds = call.seconds ?: 0L,
        inGroup = group != null,
        who = who,
        group = group,
        people = call.people?.toInt(),
        voices = voices.associate { v ->
            (v.voice?.let(::Id) ?: Id.NONE) to CallVoice(v.name ?: "", v.picture, v.contact, v.you)
        },
        offersVideo = names(call.offered, VIDEO_FORMAT_BYTES),
        theyTakeVideo = theyTakeVideo(call),
        // A group tells cameras per voice; a call between two tells only whether theirs is on.
        camerasSaid = if (group != null) call.voices != null else call.camera != null,
        camerasOn = if (group != null) {
            voices.filter { it.camera && it.voice != null }.map { Id(it.voice) }.toSet()
        } else if (call.camera == true) setOf(Cameras.THEM) else emptySet(),
        onTheCall = voices.mapNotNull { it.identity?.let(::Id) }.toSet(),
        admins = call.admins.orEmpty().map { it.name },
        forCall = call.forCall == true,
        callerId = call.caller?.id?.let(::Id),
        callerName = call.caller?.name,
        callerPicture = call.caller?.picture,
        joins = call.joins == true,
        reach = reachFrom(call.reach),
        conversation = group?.let(ConversationId::of) ?: ConversationId.with(who ?: Id.NONE),
    )
}
