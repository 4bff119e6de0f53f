package network.cardinal.client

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
