/*
 * Defines one request class per operation. Each class holds that operation's optional arguments,
 * and its Args type argument fixes which reply goes with it: a Records.Replies record or Done.
 * Every class passes its own Descs constant to the Args constructor and overrides wireValues to
 * return a new array of its properties in constructor order. Every property is nullable with a
 * null default, so a caller names only the arguments it needs, yet the array keeps one slot per
 * property with null in each unset slot. The array is positional, so the property list and the
 * arrayOf entries must stay in the same order, and no class here checks its values.
 */
package network.cardinal.client.wire

/**
 * Holds no state and serves only as a namespace, so asks are built as Asks.Name(...) with no
 * setup. The nested classes are plain classes, not data classes. So == compares identity, and
 * toString does not show property values.
 */
object Asks {
    /**
     * The for argument is held in for_ because for is a Kotlin keyword; named calls write for_ =
     * f. For example, Accept(code = c) yields [c, null, null, null, null, null]: the unnamed slots
     * stay null.
     */
    class Accept(
        val code: String? = null,
        val name: String? = null,
        val via: String? = null,
        val hostsOnly: Boolean? = null,
        val noIntroductions: Boolean? = null,
        val for_: Ref? = null,
    ) : Args<Records.Replies.Accept>(Descs.Q_ACCEPT) {
        /**
         * arrayOf builds a fresh array on each call, so editing a returned array changes neither
         * the ask nor later results. The array holds the same object references as the properties.
         */
        override fun wireValues(): Array<Any?> =
            arrayOf(code, name, via, hostsOnly, noIntroductions, for_)
    }

    /**
     * Only this ask types id as Long; every other id in this object is a Ref. An id taken from one
     * kind of ask therefore cannot be passed to the other without a type error.
     */
    class AppAnswer(
        val id: Long? = null,
        val yes: Boolean? = null,
        val people: List<Ref>? = null,
        val role: String? = null,
        val space: Ref? = null,
    ) : Args<Done>(Descs.Q_APP_ANSWER) {
        /**
         * Yields five slots, with people at index 2 and space last. An empty people list is sent
         * as a list object, while an unset one is sent as null, so the two stay distinct.
         */
        override fun wireValues(): Array<Any?> =
            arrayOf(id, yes, people, role, space)
    }

    class AppJoin(
        val space: Ref? = null,
    ) : Args<Records.Replies.AppJoin>(Descs.Q_APP_JOIN) {
        override fun wireValues(): Array<Any?> =
            arrayOf(space)
    }

    /**
     * after and limit fill indexes 0 and 1. AppOffers(limit = 20) yields [null, 20], and
     * AppOffers() yields [null, null]. Neither value is range-checked here, so zero or negative
     * numbers pass through unchanged.
     */
    class AppOffers(
        val after: Long? = null,
        val limit: Long? = null,
    ) : Args<Records.Replies.AppOffers>(Descs.Q_APP_OFFERS) {
        override fun wireValues(): Array<Any?> =
            arrayOf(after, limit)
    }

    class AppQuestions(
        val after: Long? = null,
        val limit: Long? = null,
    ) : Args<Records.Replies.AppQuestions>(Descs.Q_APP_QUESTIONS) {
        override fun wireValues(): Array<Any?> =
            arrayOf(after, limit)
    }

    /**
     * Takes its id as a Ref and pairs with the Done result type rather than a Replies record.
     */
    class ApprovalRevoke(
        val id: Ref? = null,
    ) : Args<Done>(Descs.Q_APPROVAL_REVOKE) {
        override fun wireValues(): Array<Any?> =
            arrayOf(id)
    }

    class Approvals(
        val after: Long? = null,
        val limit: Long? = null,
    ) : Args<Records.Replies.Approvals>(Descs.Q_APPROVALS) {
        override fun wireValues(): Array<Any?> =
            arrayOf(after, limit)
    }

    /**
     * mode is a free String. No set of allowed values is enforced here, and any text, including
     * null, reaches the array.
     */
    class Bluetooth(
        val mode: String? = null,
    ) : Args<Records.Replies.Bluetooth>(Descs.Q_BLUETOOTH) {
        override fun wireValues(): Array<Any?> =
            arrayOf(mode)
    }

    /**
     * Empty parentheses give a no-argument constructor. Each ask of this shape sends only its
     * descriptor, with a zero-length argument array.
     */
    class Call(
    ) : Args<Records.Replies.Call>(Descs.Q_CALL) {
        /**
         * arrayOf() with no elements takes its element type from the declared return type
         * Array<Any?>. Each call still allocates a new empty array.
         */
        override fun wireValues(): Array<Any?> =
            arrayOf()
    }

    /**
     * formats and formatNames take separate slots, 0 and 1. Nothing here compares their lengths,
     * so lists of different sizes, or one list and one null, are built without complaint.
     */
    class CallAnswer(
        val formats: List<ByteArray>? = null,
        val formatNames: List<String>? = null,
        val reach: Boolean? = null,
        val join: Boolean? = null,
    ) : Args<Done>(Descs.Q_CALL_ANSWER) {
        /**
         * The ByteArray elements are the caller's own arrays, not copies. If a caller changes one
         * after building the ask, the change shows up in what wireValues returns.
         */
        override fun wireValues(): Array<Any?> =
            arrayOf(formats, formatNames, reach, join)
    }

    class CallEnd(
    ) : Args<Done>(Descs.Q_CALL_END) {
        override fun wireValues(): Array<Any?> =
            arrayOf()
    }

    class CallMedia(
    ) : Args<Done>(Descs.Q_CALL_MEDIA) {
        override fun wireValues(): Array<Any?> =
            arrayOf()
    }

    /**
     * who and group are both nullable and both always take a slot. Nothing here makes them
     * exclusive, so CallStart(who = w, group = g) sends [w, g, null, null, null].
     */
    class CallStart(
        val who: Ref? = null,
        val group: Ref? = null,
        val formats: List<ByteArray>? = null,
        val formatNames: List<String>? = null,
        val ring: List<Ref>? = null,
    ) : Args<Done>(Descs.Q_CALL_START) {
        override fun wireValues(): Array<Any?> =
            arrayOf(who, group, formats, formatNames, ring)
    }

    /**
     * Pairs with Done, and its single Ref slot is null when id is not given.
     */
    class CancelInvitation(
        val id: Ref? = null,
    ) : Args<Done>(Descs.Q_CANCEL_INVITATION) {
        override fun wireValues(): Array<Any?> =
            arrayOf(id)
    }

    class Clip(
    ) : Args<Records.Replies.Clip>(Descs.Q_CLIP) {
        override fun wireValues(): Array<Any?> =
            arrayOf()
    }

    /**
     * text travels as given; a null text is sent as a null slot, not as an omitted argument.
     */
    class ClipCopy(
        val text: String? = null,
    ) : Args<Records.Replies.ClipCopy>(Descs.Q_CLIP_COPY) {
        override fun wireValues(): Array<Any?> =
            arrayOf(text)
    }

    /**
     * Each Boolean? has three states, null, true and false, and all three reach the array. An
     * unset flag therefore differs on the wire from an explicit false.
     */
    class Conditions(
        val pluggedIn: Boolean? = null,
        val metered: Boolean? = null,
    ) : Args<Records.Replies.Conditions>(Descs.Q_CONDITIONS) {
        override fun wireValues(): Array<Any?> =
            arrayOf(pluggedIn, metered)
    }

    class Conflicts(
        val after: Long? = null,
        val limit: Long? = null,
    ) : Args<Records.Replies.Conflicts>(Descs.Q_CONFLICTS) {
        override fun wireValues(): Array<Any?> =
            arrayOf(after, limit)
    }

    /**
     * Six slots. Contact(who = w, name = n) yields [w, null, n, null, null, null], with name at
     * index 2 and host last at index 5.
     */
    class Contact(
        val who: Ref? = null,
        val setting: String? = null,
        val name: String? = null,
        val picture: String? = null,
        val category: String? = null,
        val host: String? = null,
    ) : Args<Records.Replies.Contact>(Descs.Q_CONTACT) {
        override fun wireValues(): Array<Any?> =
            arrayOf(who, setting, name, picture, category, host)
    }

    /**
     * look sits at index 1 and at at index 2, ahead of the after and limit pair, which here occupy
     * indexes 3 and 4 instead of their usual 0 and 1.
     */
    class ContactStatus(
        val who: Ref? = null,
        val look: Boolean? = null,
        val at: String? = null,
        val after: Long? = null,
        val limit: Long? = null,
    ) : Args<Records.Replies.ContactStatus>(Descs.Q_CONTACT_STATUS) {
        override fun wireValues(): Array<Any?> =
            arrayOf(who, look, at, after, limit)
    }

    /**
     * The flag all comes first, so after and limit shift to indexes 1 and 2.
     */
    class Contacts(
        val all: Boolean? = null,
        val after: Long? = null,
        val limit: Long? = null,
    ) : Args<Records.Replies.Contacts>(Descs.Q_CONTACTS) {
        override fun wireValues(): Array<Any?> =
            arrayOf(all, after, limit)
    }

    class Conversations(
        val after: Long? = null,
        val limit: Long? = null,
    ) : Args<Records.Replies.Conversations>(Descs.Q_CONVERSATIONS) {
        override fun wireValues(): Array<Any?> =
            arrayOf(after, limit)
    }

    /**
     * from and to are plain Strings kept in that order; swapping the named arguments at a call
     * site swaps their slots.
     */
    class Copy(
        val from: String? = null,
        val to: String? = null,
    ) : Args<Records.Replies.Copy>(Descs.Q_COPY) {
        override fun wireValues(): Array<Any?> =
            arrayOf(from, to)
    }

    class DebugTree(
        val after: Long? = null,
        val limit: Long? = null,
    ) : Args<Records.Replies.DebugTree>(Descs.Q_DEBUG_TREE) {
        override fun wireValues(): Array<Any?> =
            arrayOf(after, limit)
    }

    /**
     * group is at index 2 here but at index 3 in EditMessage and React, where text sits between id
     * and group. Code that reads slots by index must follow each class's own order.
     */
    class DeleteMessage(
        val who: Ref? = null,
        val id: Ref? = null,
        val group: Ref? = null,
    ) : Args<Done>(Descs.Q_DELETE_MESSAGE) {
        override fun wireValues(): Array<Any?> =
            arrayOf(who, id, group)
    }

    /**
     * hidden follows the paging pair, so it lands at index 3. Deleted(path = p, hidden = true)
     * yields [p, null, null, true].
     */
    class Deleted(
        val path: String? = null,
        val after: Long? = null,
        val limit: Long? = null,
        val hidden: Boolean? = null,
    ) : Args<Records.Replies.Deleted>(Descs.Q_DELETED) {
        override fun wireValues(): Array<Any?> =
            arrayOf(path, after, limit, hidden)
    }

    /**
     * device is a Ref here and in Speedtest, but a String in PairShow, PairType and SetupFinish.
     * The compiler keeps callers from mixing the two.
     */
    class DeviceRename(
        val device: Ref? = null,
        val name: String? = null,
    ) : Args<Records.Replies.DeviceRename>(Descs.Q_DEVICE_RENAME) {
        override fun wireValues(): Array<Any?> =
            arrayOf(device, name)
    }

    class Devices(
        val after: Long? = null,
        val limit: Long? = null,
    ) : Args<Records.Replies.Devices>(Descs.Q_DEVICES) {
        override fun wireValues(): Array<Any?> =
            arrayOf(after, limit)
    }

    /**
     * Four slots: who, id, text, group. Passing only text gives [null, null, t, null].
     */
    class EditMessage(
        val who: Ref? = null,
        val id: Ref? = null,
        val text: String? = null,
        val group: Ref? = null,
    ) : Args<Done>(Descs.Q_EDIT_MESSAGE) {
        override fun wireValues(): Array<Any?> =
            arrayOf(who, id, text, group)
    }

    class Files(
        val path: String? = null,
        val after: Long? = null,
        val limit: Long? = null,
    ) : Args<Records.Replies.Files>(Descs.Q_FILES) {
        override fun wireValues(): Array<Any?> =
            arrayOf(path, after, limit)
    }

    /**
     * Takes no arguments and yields an empty array, like the other no-argument asks in this
     * object.
     */
    class Flush(
    ) : Args<Records.Replies.Flush>(Descs.Q_FLUSH) {
        override fun wireValues(): Array<Any?> =
            arrayOf()
    }

    /**
     * Three independent Boolean? flags, so a caller can produce 27 combinations, including all
     * null. No combination is rejected here.
     */
    class FreeSpace(
        val dryRun: Boolean? = null,
        val unnamed: Boolean? = null,
        val delete: Boolean? = null,
    ) : Args<Records.Replies.FreeSpace>(Descs.Q_FREE_SPACE) {
        override fun wireValues(): Array<Any?> =
            arrayOf(dryRun, unnamed, delete)
    }

    /**
     * people is sent as a whole list in one slot at index 1. Its order and any duplicates are kept
     * exactly as the caller built them.
     */
    class GroupAdd(
        val group: Ref? = null,
        val people: List<Ref>? = null,
        val shown: String? = null,
    ) : Args<Done>(Descs.Q_GROUP_ADD) {
        override fun wireValues(): Array<Any?> =
            arrayOf(group, people, shown)
    }

    /**
     * moves and to are both lists of ByteArray held by reference. Nothing here checks that they
     * have the same length or that any element is non-null.
     */
    class GroupConfirmMove(
        val group: Ref? = null,
        val moves: List<ByteArray>? = null,
        val to: List<ByteArray>? = null,
    ) : Args<Records.Replies.GroupConfirmMove>(Descs.Q_GROUP_CONFIRM_MOVE) {
        override fun wireValues(): Array<Any?> =
            arrayOf(group, moves, to)
    }

    class GroupConnect(
        val group: Ref? = null,
        val who: Ref? = null,
        val note: String? = null,
    ) : Args<Records.Replies.GroupConnect>(Descs.Q_GROUP_CONNECT) {
        override fun wireValues(): Array<Any?> =
            arrayOf(group, who, note)
    }

    /**
     * forCall sits at index 2 here but at index 3 in GroupSet, where introductions comes first.
     * GroupCreate pairs with a Replies record, while GroupSet pairs with Done.
     */
    class GroupCreate(
        val name: String? = null,
        val people: List<Ref>? = null,
        val forCall: Boolean? = null,
    ) : Args<Records.Replies.GroupCreate>(Descs.Q_GROUP_CREATE) {
        override fun wireValues(): Array<Any?> =
            arrayOf(name, people, forCall)
    }

    class GroupDecline(
        val group: Ref? = null,
    ) : Args<Done>(Descs.Q_GROUP_DECLINE) {
        override fun wireValues(): Array<Any?> =
            arrayOf(group)
    }

    /**
     * reach follows group, giving [group, reach]; the same name in CallAnswer sits at index 2.
     */
    class GroupJoin(
        val group: Ref? = null,
        val reach: Boolean? = null,
    ) : Args<Records.Replies.GroupJoin>(Descs.Q_GROUP_JOIN) {
        override fun wireValues(): Array<Any?> =
            arrayOf(group, reach)
    }

    /**
     * admins is a list at index 1, and anyway is the last slot. Leaving anyway unset sends null,
     * not false.
     */
    class GroupLeave(
        val group: Ref? = null,
        val admins: List<Ref>? = null,
        val anyway: Boolean? = null,
    ) : Args<Records.Replies.GroupLeave>(Descs.Q_GROUP_LEAVE) {
        override fun wireValues(): Array<Any?> =
            arrayOf(group, admins, anyway)
    }

    class GroupLeaving(
        val group: Ref? = null,
    ) : Args<Records.Replies.GroupLeaving>(Descs.Q_GROUP_LEAVING) {
        override fun wireValues(): Array<Any?> =
            arrayOf(group)
    }

    /**
     * introduce is last, at index 3, after the shown text. Its null state is kept apart from
     * false.
     */
    class GroupMember(
        val group: Ref? = null,
        val who: Ref? = null,
        val shown: String? = null,
        val introduce: Boolean? = null,
    ) : Args<Done>(Descs.Q_GROUP_MEMBER) {
        override fun wireValues(): Array<Any?> =
            arrayOf(group, who, shown, introduce)
    }

    /**
     * The group Ref comes before the paging pair, so limit lands at index 2.
     */
    class GroupMembers(
        val group: Ref? = null,
        val after: Long? = null,
        val limit: Long? = null,
    ) : Args<Records.Replies.GroupMembers>(Descs.Q_GROUP_MEMBERS) {
        override fun wireValues(): Array<Any?> =
            arrayOf(group, after, limit)
    }

    class GroupMovedSeen(
        val group: Ref? = null,
    ) : Args<Done>(Descs.Q_GROUP_MOVED_SEEN) {
        override fun wireValues(): Array<Any?> =
            arrayOf(group)
    }

    class GroupPostAgain(
        val group: Ref? = null,
    ) : Args<Records.Replies.GroupPostAgain>(Descs.Q_GROUP_POST_AGAIN) {
        override fun wireValues(): Array<Any?> =
            arrayOf(group)
    }

    /**
     * share and host are independent; any of the four pairings of set and unset is accepted.
     */
    class GroupReach(
        val group: Ref? = null,
        val share: Boolean? = null,
        val host: String? = null,
    ) : Args<Records.Replies.GroupReach>(Descs.Q_GROUP_REACH) {
        override fun wireValues(): Array<Any?> =
            arrayOf(group, share, host)
    }

    class GroupRejoin(
        val group: Ref? = null,
    ) : Args<Records.Replies.GroupRejoin>(Descs.Q_GROUP_REJOIN) {
        override fun wireValues(): Array<Any?> =
            arrayOf(group)
    }

    class GroupRemove(
        val group: Ref? = null,
        val who: Ref? = null,
    ) : Args<Records.Replies.GroupRemove>(Descs.Q_GROUP_REMOVE) {
        override fun wireValues(): Array<Any?> =
            arrayOf(group, who)
    }

    class GroupRole(
        val group: Ref? = null,
        val who: Ref? = null,
        val role: String? = null,
    ) : Args<Records.Replies.GroupRole>(Descs.Q_GROUP_ROLE) {
        override fun wireValues(): Array<Any?> =
            arrayOf(group, who, role)
    }

    /**
     * Four slots ending in two Boolean? flags, and the ask pairs with Done. GroupSet(group = g,
     * name = n) yields [g, n, null, null].
     */
    class GroupSet(
        val group: Ref? = null,
        val name: String? = null,
        val introductions: Boolean? = null,
        val forCall: Boolean? = null,
    ) : Args<Done>(Descs.Q_GROUP_SET) {
        override fun wireValues(): Array<Any?> =
            arrayOf(group, name, introductions, forCall)
    }

    class Groups(
        val after: Long? = null,
        val limit: Long? = null,
    ) : Args<Records.Replies.Groups>(Descs.Q_GROUPS) {
        override fun wireValues(): Array<Any?> =
            arrayOf(after, limit)
    }

    /**
     * No arguments; the ask is told apart only by its descriptor and its reply type.
     */
    class Guardians(
    ) : Args<Records.Replies.Guardians>(Descs.Q_GUARDIANS) {
        override fun wireValues(): Array<Any?> =
            arrayOf()
    }

    class GuardiansAsk(
        val who: Ref? = null,
    ) : Args<Records.Replies.GuardiansAsk>(Descs.Q_GUARDIANS_ASK) {
        override fun wireValues(): Array<Any?> =
            arrayOf(who)
    }

    class GuardiansObject(
        val fingerprint: String? = null,
    ) : Args<Done>(Descs.Q_GUARDIANS_OBJECT) {
        override fun wireValues(): Array<Any?> =
            arrayOf(fingerprint)
    }

    /**
     * who is a list at index 0 and threshold a Long at index 1. The constructor does not compare
     * threshold with the size of who, and both, along with delay and words, travel exactly as
     * given.
     */
    class GuardiansSet(
        val who: List<Ref>? = null,
        val threshold: Long? = null,
        val delay: Long? = null,
        val words: String? = null,
    ) : Args<Records.Replies.GuardiansSet>(Descs.Q_GUARDIANS_SET) {
        override fun wireValues(): Array<Any?> =
            arrayOf(who, threshold, delay, words)
    }

    class Guarding(
    ) : Args<Records.Replies.Guarding>(Descs.Q_GUARDING) {
        override fun wireValues(): Array<Any?> =
            arrayOf()
    }

    class GuardingAccept(
        val who: Ref? = null,
    ) : Args<Records.Replies.GuardingAccept>(Descs.Q_GUARDING_ACCEPT) {
        override fun wireValues(): Array<Any?> =
            arrayOf(who)
    }

    class GuardingCaution(
        val who: Ref? = null,
    ) : Args<Records.Replies.GuardingCaution>(Descs.Q_GUARDING_CAUTION) {
        override fun wireValues(): Array<Any?> =
            arrayOf(who)
    }

    /**
     * This class, GuardingConfirmChange and GuardingEndorse take the same three properties in the
     * same order. Only the chosen class, through its descriptor and reply type, tells them apart.
     */
    class GuardingConfirm(
        val who: Ref? = null,
        val fingerprint: String? = null,
        val understood: Boolean? = null,
    ) : Args<Records.Replies.GuardingConfirm>(Descs.Q_GUARDING_CONFIRM) {
        override fun wireValues(): Array<Any?> =
            arrayOf(who, fingerprint, understood)
    }

    class GuardingConfirmChange(
        val who: Ref? = null,
        val fingerprint: String? = null,
        val understood: Boolean? = null,
    ) : Args<Records.Replies.GuardingConfirmChange>(Descs.Q_GUARDING_CONFIRM_CHANGE) {
        override fun wireValues(): Array<Any?> =
            arrayOf(who, fingerprint, understood)
    }

    class GuardingEndorse(
        val who: Ref? = null,
        val fingerprint: String? = null,
        val understood: Boolean? = null,
    ) : Args<Records.Replies.GuardingEndorse>(Descs.Q_GUARDING_ENDORSE) {
        override fun wireValues(): Array<Any?> =
            arrayOf(who, fingerprint, understood)
    }

    /**
     * at is a String at index 1; the same name appears as a String in ContactStatus, PairType,
     * RecoverInvite and RestoreFromHost.
     */
    class GuardingInvite(
        val who: Ref? = null,
        val at: String? = null,
    ) : Args<Records.Replies.GuardingInvite>(Descs.Q_GUARDING_INVITE) {
        override fun wireValues(): Array<Any?> =
            arrayOf(who, at)
    }

    /**
     * Two slots, who then fingerprint; either may be null.
     */
    class GuardingNever(
        val who: Ref? = null,
        val fingerprint: String? = null,
    ) : Args<Records.Replies.GuardingNever>(Descs.Q_GUARDING_NEVER) {
        override fun wireValues(): Array<Any?> =
            arrayOf(who, fingerprint)
    }

    class Hello(
    ) : Args<Records.Replies.Hello>(Descs.Q_HELLO) {
        override fun wireValues(): Array<Any?> =
            arrayOf()
    }

    /**
     * path first, then the paging pair; History(path = p) yields [p, null, null].
     */
    class History(
        val path: String? = null,
        val after: Long? = null,
        val limit: Long? = null,
    ) : Args<Records.Replies.History>(Descs.Q_HISTORY) {
        override fun wireValues(): Array<Any?> =
            arrayOf(path, after, limit)
    }

    class HistoryEmpty(
        val space: Ref? = null,
    ) : Args<Records.Replies.HistoryEmpty>(Descs.Q_HISTORY_EMPTY) {
        override fun wireValues(): Array<Any?> =
            arrayOf(space)
    }

    /**
     * addresses goes out as one list in a single slot, so an empty list and null remain different
     * values.
     */
    class Host(
        val addresses: List<String>? = null,
    ) : Args<Records.Replies.Host>(Descs.Q_HOST) {
        override fun wireValues(): Array<Any?> =
            arrayOf(addresses)
    }

    class HostAccept(
        val who: Ref? = null,
    ) : Args<Records.Replies.HostAccept>(Descs.Q_HOST_ACCEPT) {
        override fun wireValues(): Array<Any?> =
            arrayOf(who)
    }

    class HostEnd(
        val who: Ref? = null,
    ) : Args<Records.Replies.HostEnd>(Descs.Q_HOST_END) {
        override fun wireValues(): Array<Any?> =
            arrayOf(who)
    }

    class HostOff(
    ) : Args<Records.Replies.HostOff>(Descs.Q_HOST_OFF) {
        override fun wireValues(): Array<Any?> =
            arrayOf()
    }

    /**
     * devices is a list of Strings, and envelopes and relayMb are Longs. No bounds are applied, so
     * zero or negative counts pass through unchanged.
     */
    class HostOffer(
        val who: Ref? = null,
        val devices: List<String>? = null,
        val envelopes: Long? = null,
        val relayMb: Long? = null,
    ) : Args<Records.Replies.HostOffer>(Descs.Q_HOST_OFFER) {
        override fun wireValues(): Array<Any?> =
            arrayOf(who, devices, envelopes, relayMb)
    }

    class Hosting(
    ) : Args<Records.Replies.Hosting>(Descs.Q_HOSTING) {
        override fun wireValues(): Array<Any?> =
            arrayOf()
    }

    /**
     * token is a Ref at index 0, and the paging pair follows it at indexes 1 and 2.
     */
    class Inspect(
        val token: Ref? = null,
        val after: Long? = null,
        val limit: Long? = null,
    ) : Args<Records.Replies.Inspect>(Descs.Q_INSPECT) {
        override fun wireValues(): Array<Any?> =
            arrayOf(token, after, limit)
    }

    /**
     * view is a free String at index 2, placed between the two Refs and the paging pair.
     */
    class InspectEntries(
        val token: Ref? = null,
        val space: Ref? = null,
        val view: String? = null,
        val after: Long? = null,
        val limit: Long? = null,
    ) : Args<Records.Replies.InspectEntries>(Descs.Q_INSPECT_ENTRIES) {
        override fun wireValues(): Array<Any?> =
            arrayOf(token, space, view, after, limit)
    }

    /**
     * Nine slots, the most of any class in this object. InspectEntry(token = t, path = p) yields
     * [t, null, null, null, p, null, null, null, null]: path is at index 4 and limit at index 8.
     */
    class InspectEntry(
        val token: Ref? = null,
        val space: Ref? = null,
        val entry: Ref? = null,
        val sealedId: Ref? = null,
        val path: List<Scalar>? = null,
        val valueBytes: Long? = null,
        val items: Long? = null,
        val after: Long? = null,
        val limit: Long? = null,
    ) : Args<Records.Replies.InspectEntry>(Descs.Q_INSPECT_ENTRY) {
        override fun wireValues(): Array<Any?> =
            arrayOf(token, space, entry, sealedId, path, valueBytes, items, after, limit)
    }

    /**
     * Eight slots. who takes the place that space and sealedId hold in InspectEntry, so path here
     * is at index 3, not 4.
     */
    class InspectIdentity(
        val token: Ref? = null,
        val who: Ref? = null,
        val entry: Ref? = null,
        val path: List<Scalar>? = null,
        val valueBytes: Long? = null,
        val items: Long? = null,
        val after: Long? = null,
        val limit: Long? = null,
    ) : Args<Records.Replies.InspectIdentity>(Descs.Q_INSPECT_IDENTITY) {
        override fun wireValues(): Array<Any?> =
            arrayOf(token, who, entry, path, valueBytes, items, after, limit)
    }

    /**
     * Same eight-slot layout as InspectIdentity, with space and node at indexes 1 and 2.
     */
    class InspectNode(
        val token: Ref? = null,
        val space: Ref? = null,
        val node: Ref? = null,
        val path: List<Scalar>? = null,
        val valueBytes: Long? = null,
        val items: Long? = null,
        val after: Long? = null,
        val limit: Long? = null,
    ) : Args<Records.Replies.InspectNode>(Descs.Q_INSPECT_NODE) {
        override fun wireValues(): Array<Any?> =
            arrayOf(token, space, node, path, valueBytes, items, after, limit)
    }

    /**
     * kind is a Kind value at index 2 and parent a Ref at index 3. Either can be null on its own.
     */
    class InspectNodes(
        val token: Ref? = null,
        val space: Ref? = null,
        val kind: Kind? = null,
        val parent: Ref? = null,
        val after: Long? = null,
        val limit: Long? = null,
    ) : Args<Records.Replies.InspectNodes>(Descs.Q_INSPECT_NODES) {
        override fun wireValues(): Array<Any?> =
            arrayOf(token, space, kind, parent, after, limit)
    }

    class InspectOff(
    ) : Args<Records.Replies.InspectOff>(Descs.Q_INSPECT_OFF) {
        override fun wireValues(): Array<Any?> =
            arrayOf()
    }

    /**
     * minutes is any Long or null, with no range check. InspectOn(minutes = 30) yields [30].
     */
    class InspectOn(
        val minutes: Long? = null,
    ) : Args<Records.Replies.InspectOn>(Descs.Q_INSPECT_ON) {
        override fun wireValues(): Array<Any?> =
            arrayOf(minutes)
    }

    /**
     * Six slots: token, space, valueBytes and items, then the paging pair.
     */
    class InspectSpace(
        val token: Ref? = null,
        val space: Ref? = null,
        val valueBytes: Long? = null,
        val items: Long? = null,
        val after: Long? = null,
        val limit: Long? = null,
    ) : Args<Records.Replies.InspectSpace>(Descs.Q_INSPECT_SPACE) {
        override fun wireValues(): Array<Any?> =
            arrayOf(token, space, valueBytes, items, after, limit)
    }

    /**
     * who, to and note in order; the ask pairs with Done.
     */
    class Introduce(
        val who: Ref? = null,
        val to: Ref? = null,
        val note: String? = null,
    ) : Args<Done>(Descs.Q_INTRODUCE) {
        override fun wireValues(): Array<Any?> =
            arrayOf(who, to, note)
    }

    /**
     * IntroductionAccept pairs with a Replies record, while IntroductionDecline, taking the same
     * single id, pairs with Done.
     */
    class IntroductionAccept(
        val id: Ref? = null,
    ) : Args<Records.Replies.IntroductionAccept>(Descs.Q_INTRODUCTION_ACCEPT) {
        override fun wireValues(): Array<Any?> =
            arrayOf(id)
    }

    class IntroductionDecline(
        val id: Ref? = null,
    ) : Args<Done>(Descs.Q_INTRODUCTION_DECLINE) {
        override fun wireValues(): Array<Any?> =
            arrayOf(id)
    }

    class Introductions(
        val after: Long? = null,
        val limit: Long? = null,
    ) : Args<Records.Replies.Introductions>(Descs.Q_INTRODUCTIONS) {
        override fun wireValues(): Array<Any?> =
            arrayOf(after, limit)
    }

    class Invitations(
        val after: Long? = null,
        val limit: Long? = null,
    ) : Args<Records.Replies.Invitations>(Descs.Q_INVITATIONS) {
        override fun wireValues(): Array<Any?> =
            arrayOf(after, limit)
    }

    /**
     * hostsOnly and noIntroductions sit at indexes 2 and 3 here but at 3 and 4 in Accept, where
     * via comes before them.
     */
    class Invite(
        val address: String? = null,
        val name: String? = null,
        val hostsOnly: Boolean? = null,
        val noIntroductions: Boolean? = null,
        val meantFor: String? = null,
    ) : Args<Records.Replies.Invite>(Descs.Q_INVITE) {
        override fun wireValues(): Array<Any?> =
            arrayOf(address, name, hostsOnly, noIntroductions, meantFor)
    }

    /**
     * keep is a String at index 0 and space a Ref at index 1.
     */
    class KeepOld(
        val keep: String? = null,
        val space: Ref? = null,
    ) : Args<Records.Replies.KeepOld>(Descs.Q_KEEP_OLD) {
        override fun wireValues(): Array<Any?> =
            arrayOf(keep, space)
    }

    class KeepWork(
        val name: String? = null,
        val upTo: String? = null,
    ) : Args<Records.Replies.KeepWork>(Descs.Q_KEEP_WORK) {
        override fun wireValues(): Array<Any?> =
            arrayOf(name, upTo)
    }

    /**
     * on is a Boolean? at index 1; leaving it unset sends null rather than false.
     */
    class Light(
        val space: Ref? = null,
        val on: Boolean? = null,
    ) : Args<Records.Replies.Light>(Descs.Q_LIGHT) {
        override fun wireValues(): Array<Any?> =
            arrayOf(space, on)
    }

    class MarkRead(
        val who: Ref? = null,
        val group: Ref? = null,
    ) : Args<Records.Replies.MarkRead>(Descs.Q_MARK_READ) {
        override fun wireValues(): Array<Any?> =
            arrayOf(who, group)
    }

    class Me(
        val name: String? = null,
    ) : Args<Records.Replies.Me>(Descs.Q_ME) {
        override fun wireValues(): Array<Any?> =
            arrayOf(name)
    }

    /**
     * Unlike the Long after used elsewhere, before is a Ref. limit therefore follows a Ref, at
     * index 3.
     */
    class Messages(
        val who: Ref? = null,
        val group: Ref? = null,
        val before: Ref? = null,
        val limit: Long? = null,
    ) : Args<Records.Replies.Messages>(Descs.Q_MESSAGES) {
        override fun wireValues(): Array<Any?> =
            arrayOf(who, group, before, limit)
    }

    class Mkdir(
        val path: String? = null,
    ) : Args<Records.Replies.Mkdir>(Descs.Q_MKDIR) {
        override fun wireValues(): Array<Any?> =
            arrayOf(path)
    }

    class Mount(
        val path: String? = null,
    ) : Args<Records.Replies.Mount>(Descs.Q_MOUNT) {
        override fun wireValues(): Array<Any?> =
            arrayOf(path)
    }

    /**
     * Same shape as Copy and Put (from, then to), but tied to its own descriptor and reply type.
     */
    class Move(
        val from: String? = null,
        val to: String? = null,
    ) : Args<Records.Replies.Move>(Descs.Q_MOVE) {
        override fun wireValues(): Array<Any?> =
            arrayOf(from, to)
    }

    /**
     * mine and name are independent; Network(name = n) yields [null, n].
     */
    class Network(
        val mine: Boolean? = null,
        val name: String? = null,
    ) : Args<Records.Replies.Network>(Descs.Q_NETWORK) {
        override fun wireValues(): Array<Any?> =
            arrayOf(mine, name)
    }

    class NetworkChanged(
        val why: String? = null,
    ) : Args<Records.Replies.NetworkChanged>(Descs.Q_NETWORK_CHANGED) {
        override fun wireValues(): Array<Any?> =
            arrayOf(why)
    }

    class PairShow(
        val device: String? = null,
    ) : Args<Records.Replies.PairShow>(Descs.Q_PAIR_SHOW) {
        override fun wireValues(): Array<Any?> =
            arrayOf(device)
    }

    class PairStatus(
    ) : Args<Records.Replies.PairStatus>(Descs.Q_PAIR_STATUS) {
        override fun wireValues(): Array<Any?> =
            arrayOf()
    }

    /**
     * Five slots. admin is a Boolean? at index 2, between the at and words Strings.
     */
    class PairType(
        val code: String? = null,
        val at: String? = null,
        val admin: Boolean? = null,
        val words: String? = null,
        val device: String? = null,
    ) : Args<Records.Replies.PairType>(Descs.Q_PAIR_TYPE) {
        override fun wireValues(): Array<Any?> =
            arrayOf(code, at, admin, words, device)
    }

    class PeerAdd(
        val addr: String? = null,
    ) : Args<Records.Replies.PeerAdd>(Descs.Q_PEER_ADD) {
        override fun wireValues(): Array<Any?> =
            arrayOf(addr)
    }

    class PeerList(
        val after: Long? = null,
        val limit: Long? = null,
    ) : Args<Records.Replies.PeerList>(Descs.Q_PEER_LIST) {
        override fun wireValues(): Array<Any?> =
            arrayOf(after, limit)
    }

    /**
     * PeerAdd and PeerRemove take the same single addr String. PeerRemove pairs with Done and
     * PeerAdd with a Replies record.
     */
    class PeerRemove(
        val addr: String? = null,
    ) : Args<Done>(Descs.Q_PEER_REMOVE) {
        override fun wireValues(): Array<Any?> =
            arrayOf(addr)
    }

    class Pin(
        val path: String? = null,
    ) : Args<Records.Replies.Pin>(Descs.Q_PIN) {
        override fun wireValues(): Array<Any?> =
            arrayOf(path)
    }

    class Put(
        val from: String? = null,
        val to: String? = null,
    ) : Args<Records.Replies.Put>(Descs.Q_PUT) {
        override fun wireValues(): Array<Any?> =
            arrayOf(from, to)
    }

    /**
     * Same four-slot layout as EditMessage, with text at index 2 and group at index 3.
     */
    class React(
        val who: Ref? = null,
        val id: Ref? = null,
        val text: String? = null,
        val group: Ref? = null,
    ) : Args<Done>(Descs.Q_REACT) {
        override fun wireValues(): Array<Any?> =
            arrayOf(who, id, text, group)
    }

    class ReadMarkers(
        val on: Boolean? = null,
    ) : Args<Records.Replies.ReadMarkers>(Descs.Q_READ_MARKERS) {
        override fun wireValues(): Array<Any?> =
            arrayOf(on)
    }

    /**
     * Recover, RecoverCancel and RecoverySheet take no arguments and send an empty array.
     */
    class Recover(
    ) : Args<Records.Replies.Recover>(Descs.Q_RECOVER) {
        override fun wireValues(): Array<Any?> =
            arrayOf()
    }

    class RecoverCancel(
    ) : Args<Records.Replies.RecoverCancel>(Descs.Q_RECOVER_CANCEL) {
        override fun wireValues(): Array<Any?> =
            arrayOf()
    }

    /**
     * withoutAccount at index 0 and lostAt, a Long, at index 1. RecoverLostAt sends lostAt alone,
     * in its only slot.
     */
    class RecoverFinish(
        val withoutAccount: Boolean? = null,
        val lostAt: Long? = null,
    ) : Args<Records.Replies.RecoverFinish>(Descs.Q_RECOVER_FINISH) {
        override fun wireValues(): Array<Any?> =
            arrayOf(withoutAccount, lostAt)
    }

    class RecoverInvite(
        val at: String? = null,
    ) : Args<Records.Replies.RecoverInvite>(Descs.Q_RECOVER_INVITE) {
        override fun wireValues(): Array<Any?> =
            arrayOf(at)
    }

    /**
     * to is a list of ByteArray here but a single ByteArray in RecoverUndo, so the two values
     * cannot be passed interchangeably.
     */
    class RecoverKeptSeen(
        val to: List<ByteArray>? = null,
    ) : Args<Records.Replies.RecoverKeptSeen>(Descs.Q_RECOVER_KEPT_SEEN) {
        override fun wireValues(): Array<Any?> =
            arrayOf(to)
    }

    class RecoverLostAt(
        val lostAt: Long? = null,
    ) : Args<Records.Replies.RecoverLostAt>(Descs.Q_RECOVER_LOST_AT) {
        override fun wireValues(): Array<Any?> =
            arrayOf(lostAt)
    }

    /**
     * code is a String and identity a Ref; both may be null.
     */
    class RecoverStart(
        val code: String? = null,
        val identity: Ref? = null,
    ) : Args<Records.Replies.RecoverStart>(Descs.Q_RECOVER_START) {
        override fun wireValues(): Array<Any?> =
            arrayOf(code, identity)
    }

    /**
     * all and who are not exclusive. RecoverStopWaiting(all = true, who = w) sends [true, w]
     * unchanged.
     */
    class RecoverStopWaiting(
        val all: Boolean? = null,
        val who: Ref? = null,
    ) : Args<Records.Replies.RecoverStopWaiting>(Descs.Q_RECOVER_STOP_WAITING) {
        override fun wireValues(): Array<Any?> =
            arrayOf(all, who)
    }

    /**
     * The single ByteArray is held by reference, so later writes to it show up in wireValues.
     */
    class RecoverUndo(
        val to: ByteArray? = null,
    ) : Args<Records.Replies.RecoverUndo>(Descs.Q_RECOVER_UNDO) {
        override fun wireValues(): Array<Any?> =
            arrayOf(to)
    }

    class RecoveryCheck(
        val words: String? = null,
    ) : Args<Done>(Descs.Q_RECOVERY_CHECK) {
        override fun wireValues(): Array<Any?> =
            arrayOf(words)
    }

    class RecoverySheet(
    ) : Args<Records.Replies.RecoverySheet>(Descs.Q_RECOVERY_SHEET) {
        override fun wireValues(): Array<Any?> =
            arrayOf()
    }

    class Reload(
    ) : Args<Done>(Descs.Q_RELOAD) {
        override fun wireValues(): Array<Any?> =
            arrayOf()
    }

    class Remove(
        val path: String? = null,
    ) : Args<Records.Replies.Remove>(Descs.Q_REMOVE) {
        override fun wireValues(): Array<Any?> =
            arrayOf(path)
    }

    /**
     * who, then the lost flag, then words. RemoveDevice(who = w) yields [w, null, null].
     */
    class RemoveDevice(
        val who: Ref? = null,
        val lost: Boolean? = null,
        val words: String? = null,
    ) : Args<Records.Replies.RemoveDevice>(Descs.Q_REMOVE_DEVICE) {
        override fun wireValues(): Array<Any?> =
            arrayOf(who, lost, words)
    }

    /**
     * version is a Long at index 1 with no range check.
     */
    class Restore(
        val path: String? = null,
        val version: Long? = null,
    ) : Args<Records.Replies.Restore>(Descs.Q_RESTORE) {
        override fun wireValues(): Array<Any?> =
            arrayOf(path, version)
    }

    /**
     * key is a ByteArray held by reference in the last slot, after the words and at Strings.
     */
    class RestoreFromHost(
        val words: String? = null,
        val at: String? = null,
        val key: ByteArray? = null,
    ) : Args<Records.Replies.RestoreFromHost>(Descs.Q_RESTORE_FROM_HOST) {
        override fun wireValues(): Array<Any?> =
            arrayOf(words, at, key)
    }

    class Retention(
        val mode: String? = null,
    ) : Args<Records.Replies.Retention>(Descs.Q_RETENTION) {
        override fun wireValues(): Array<Any?> =
            arrayOf(mode)
    }

    /**
     * Two Boolean? flags, each of which may be null, true or false independently.
     */
    class Router(
        val on: Boolean? = null,
        val thisDevice: Boolean? = null,
    ) : Args<Records.Replies.Router>(Descs.Q_ROUTER) {
        override fun wireValues(): Array<Any?> =
            arrayOf(on, thisDevice)
    }

    /**
     * path comes first here and from in Write. A maintainer moving between Save, Write and Put
     * must follow each class's order.
     */
    class Save(
        val path: String? = null,
        val to: String? = null,
        val version: Long? = null,
    ) : Args<Records.Replies.Save>(Descs.Q_SAVE) {
        override fun wireValues(): Array<Any?> =
            arrayOf(path, to, version)
    }

    /**
     * index is a Long at index 2; to is a String at index 3 and group a Ref at index 4.
     */
    class SaveAttachment(
        val who: Ref? = null,
        val id: Ref? = null,
        val index: Long? = null,
        val to: String? = null,
        val group: Ref? = null,
    ) : Args<Records.Replies.SaveAttachment>(Descs.Q_SAVE_ATTACHMENT) {
        override fun wireValues(): Array<Any?> =
            arrayOf(who, id, index, to, group)
    }

    /**
     * Five slots. attach is a list of Strings at index 3, and replyTo, a Ref, sits at index 2
     * between text and attach.
     */
    class Say(
        val who: Ref? = null,
        val text: String? = null,
        val replyTo: Ref? = null,
        val attach: List<String>? = null,
        val group: Ref? = null,
    ) : Args<Records.Replies.Say>(Descs.Q_SAY) {
        override fun wireValues(): Array<Any?> =
            arrayOf(who, text, replyTo, attach, group)
    }

    class SetupBegin(
    ) : Args<Records.Replies.SetupBegin>(Descs.Q_SETUP_BEGIN) {
        override fun wireValues(): Array<Any?> =
            arrayOf()
    }

    /**
     * answers is a list of Strings sent in the caller's order; name and device are plain Strings
     * on either side of it.
     */
    class SetupFinish(
        val name: String? = null,
        val answers: List<String>? = null,
        val device: String? = null,
    ) : Args<Records.Replies.SetupFinish>(Descs.Q_SETUP_FINISH) {
        override fun wireValues(): Array<Any?> =
            arrayOf(name, answers, device)
    }

    /**
     * paths is a list at index 1, with text at index 2 and group last.
     */
    class Share(
        val who: Ref? = null,
        val paths: List<String>? = null,
        val text: String? = null,
        val group: Ref? = null,
    ) : Args<Records.Replies.Share>(Descs.Q_SHARE) {
        override fun wireValues(): Array<Any?> =
            arrayOf(who, paths, text, group)
    }

    class SpaceUsage(
        val after: Long? = null,
        val limit: Long? = null,
    ) : Args<Records.Replies.SpaceUsage>(Descs.Q_SPACE_USAGE) {
        override fun wireValues(): Array<Any?> =
            arrayOf(after, limit)
    }

    /**
     * device is a Ref in its only slot; Speedtest() yields [null].
     */
    class Speedtest(
        val device: Ref? = null,
    ) : Args<Records.Replies.Speedtest>(Descs.Q_SPEEDTEST) {
        override fun wireValues(): Array<Any?> =
            arrayOf(device)
    }

    /**
     * Only the paging pair; Status() yields [null, null].
     */
    class Status(
        val after: Long? = null,
        val limit: Long? = null,
    ) : Args<Records.Replies.Status>(Descs.Q_STATUS) {
        override fun wireValues(): Array<Any?> =
            arrayOf(after, limit)
    }

    class Stop(
    ) : Args<Done>(Descs.Q_STOP) {
        override fun wireValues(): Array<Any?> =
            arrayOf()
    }

    /**
     * path is a String and id a Ref; both can be set at once, and nothing here chooses between
     * them.
     */
    class Undelete(
        val path: String? = null,
        val id: Ref? = null,
    ) : Args<Records.Replies.Undelete>(Descs.Q_UNDELETE) {
        override fun wireValues(): Array<Any?> =
            arrayOf(path, id)
    }

    class Unmount(
    ) : Args<Done>(Descs.Q_UNMOUNT) {
        override fun wireValues(): Array<Any?> =
            arrayOf()
    }

    class Unpin(
        val path: String? = null,
    ) : Args<Records.Replies.Unpin>(Descs.Q_UNPIN) {
        override fun wireValues(): Array<Any?> =
            arrayOf(path)
    }

    class Wake(
    ) : Args<Records.Replies.Wake>(Descs.Q_WAKE) {
        override fun wireValues(): Array<Any?> =
            arrayOf()
    }

    /**
     * window is the only slot, and Watch() yields [null]. The ask pairs with Done.
     */
    class Watch(
        val window: Boolean? = null,
    ) : Args<Done>(Descs.Q_WATCH) {
        override fun wireValues(): Array<Any?> =
            arrayOf(window)
    }

    /**
     * from comes before path here, so Write(path = p) yields [null, p].
     */
    class Write(
        val from: String? = null,
        val path: String? = null,
    ) : Args<Records.Replies.Write>(Descs.Q_WRITE) {
        /**
         * The last override in this object; like every other, it lists its properties in
         * constructor order.
         */
        override fun wireValues(): Array<Any?> =
            arrayOf(from, path)
    }

}
