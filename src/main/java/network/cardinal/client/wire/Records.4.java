package network.cardinal.client.wire;

import java.util.List;

/** Record layouts. Every record extends Typed and lists its field values in wire order. */
public final class Records {

    public static final class Rejoin extends Typed {
        public final byte[] group;
        public final long members;
        public final String name;

        /**
         * Constructors are package-private, so these records are built only inside this package.
         * Values are stored as given with no checks, so null and empty arrays are accepted. Arrays
         * and lists are held by the reference passed in, so a caller that changes one afterwards
         * changes what wireValues returns.
         */
        Rejoin(byte[] group, long members, String name) {
            super(Descs.R_REJOIN);
            this.group = group;
            this.members = members;
            this.name = name;
        }

        @Override
        public Object[] wireValues() {
            // The array order is the wire order. Adding a field means adding it here at a chosen
            // position, not only to the constructor. members is autoboxed to a Long, so its slot
            // is never null, while group and name may be.
            return new Object[] { group, members, name };
        }
    }

    public static final class Offer extends Typed {
        public final String from;
        public final byte[] group;
        public final long members;
        public final String name;
        /**
         * GroupReach resolves to Records.GroupReach, the eight-field record. Offer sits directly
         * in Records, not in Replies, so the three-flag reply is never picked up here.
         */
        public final GroupReach reach;
        public final Boolean forCall;
        public final CallEnded lastCall;

        Offer(String from, byte[] group, long members, String name, GroupReach reach, Boolean forCall,
                CallEnded lastCall) {
            super(Descs.R_OFFER);
            this.from = from;
            this.group = group;
            this.members = members;
            this.name = name;
            this.reach = reach;
            this.forCall = forCall;
            this.lastCall = lastCall;
        }

        @Override
        public Object[] wireValues() {
            // members is boxed from a primitive and never null. forCall and lastCall may be null,
            // and the reach record may be absent as well.
            return new Object[] { from, group, members, name, reach, forCall, lastCall };
        }
    }

    public static final class GroupReach extends Typed {
        public final List<String> added;
        public final boolean ask;
        public final boolean saidNo;
        public final boolean set;
        public final boolean shared;
        public final boolean waiting;
        public final List<String> what;
        public final List<String> who;

        GroupReach(List<String> added, boolean ask, boolean saidNo, boolean set, boolean shared, boolean waiting,
                List<String> what, List<String> who) {
            super(Descs.R_GROUP_REACH);
            this.added = added;
            this.ask = ask;
            this.saidNo = saidNo;
            this.set = set;
            this.shared = shared;
            this.waiting = waiting;
            this.what = what;
            this.who = who;
        }

        @Override
        public Object[] wireValues() {
            // The five flags are primitives and always appear as Boolean values. The three lists
            // are unchecked and may be null.
            return new Object[] { added, ask, saidNo, set, shared, waiting, what, who };
        }
    }

    /**
     * Every field is boxed, so any slot may be null. A reader must check each one before unboxing
     * it to long or boolean, or a NullPointerException follows.
     */
    public static final class Version extends Typed {
        public final Boolean current;
        public final String device;
        public final Boolean here;
        public final Long size;
        public final Long time;
        public final Long version;
        public final String by;

        Version(Boolean current, String device, Boolean here, Long size, Long time, Long version, String by) {
            super(Descs.R_VERSION);
            this.current = current;
            this.device = device;
            this.here = here;
            this.size = size;
            this.time = time;
            this.version = version;
            this.by = by;
        }

        @Override
        public Object[] wireValues() {
            // Apart from the trailing by, the values are in alphabetical field order. The position
            // comes from this array, not from the names, so sorting the array would change the
            // wire layout.
            return new Object[] { current, device, here, size, time, version, by };
        }
    }

    public static final class Conflict extends Typed {
        public final List<String> copies;
        public final boolean deleteConflict;
        public final String path;
        public final List<Version> versions;

        Conflict(List<String> copies, boolean deleteConflict, String path, List<Version> versions) {
            super(Descs.R_CONFLICT);
            this.copies = copies;
            this.deleteConflict = deleteConflict;
            this.path = path;
            this.versions = versions;
        }

        @Override
        public Object[] wireValues() {
            // versions is passed as a List of Version records, not as their values. Each element
            // supplies its own wireValues.
            return new Object[] { copies, deleteConflict, path, versions };
        }
    }

    /**
     * Inside Records, and in any code that imports it, File names this record and shadows
     * java.io.File. Code there that needs the JDK class must spell out java.io.File.
     */
    public static final class File extends Typed {
        public final String addedBy;
        public final Boolean category;
        public final boolean folder;
        public final Boolean mine;
        public final String name;
        public final Long size;
        public final Long time;
        public final Long versions;
        public final byte[] who;
        public final byte[] group;

        File(String addedBy, Boolean category, boolean folder, Boolean mine, String name, Long size, Long time,
                Long versions, byte[] who, byte[] group) {
            super(Descs.R_FILE);
            this.addedBy = addedBy;
            this.category = category;
            this.folder = folder;
            this.mine = mine;
            this.name = name;
            this.size = size;
            this.time = time;
            this.versions = versions;
            this.who = who;
            this.group = group;
        }

        @Override
        public Object[] wireValues() {
            // folder is the only primitive here, so it is always present as a Boolean. who and
            // group follow versions, out of alphabetical order, and must stay last.
            return new Object[] { addedBy, category, folder, mine, name, size, time, versions, who, group };
        }
    }

    public static final class RelayedFor extends Typed {
        public final String a;
        public final byte[] aId;
        public final String b;
        public final byte[] bId;

        RelayedFor(String a, byte[] aId, String b, byte[] bId) {
            super(Descs.R_RELAYED_FOR);
            this.a = a;
            this.aId = aId;
            this.b = b;
            this.bId = bId;
        }

        @Override
        public Object[] wireValues() {
            // Each name string is directly followed by its byte array: a, aId, then b, bId.
            // Swapping a pair here would mismatch names and ids on the wire.
            return new Object[] { a, aId, b, bId };
        }
    }

    /**
     * kind is a plain String. The constructor does not compare it with the KIND_ constants, so any
     * value, including null, is stored and sent.
     */
    public static final class Place extends Typed {
        public static final String KIND_CATEGORY = "category";
        public static final String KIND_MINE = "mine";
        public static final String KIND_SHARED = "shared";
        public final String kind;
        public final String name;
        public final byte[] who;
        public final byte[] group;

        Place(String kind, String name, byte[] who, byte[] group) {
            super(Descs.R_PLACE);
            this.kind = kind;
            this.name = name;
            this.who = who;
            this.group = group;
        }

        @Override
        public Object[] wireValues() {
            return new Object[] { kind, name, who, group };
        }
    }

    /**
     * This class only groups the reply records. Names declared inside it hide records of the same
     * name in Records for code written within Replies.
     */
    public static final class Replies {

        /**
         * Write, Copy, Remove, Move, Mkdir, Put and Mount all carry a single path. Only the
         * descriptor passed to super tells them apart, so copying one as a template means changing
         * that constant.
         */
        public static final class Write extends Typed {
            public final String path;

            Write(String path) {
                super(Descs.Q_WRITE_REPLY);
                this.path = path;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { path };
            }
        }

        public static final class Clip extends Typed {
            public final String from;
            public final Boolean here;
            public final Long seconds;
            public final String text;

            Clip(String from, Boolean here, Long seconds, String text) {
                super(Descs.Q_CLIP_REPLY);
                this.from = from;
                this.here = here;
                this.seconds = seconds;
                this.text = text;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { from, here, seconds, text };
            }
        }

        /**
         * This uses the paging pair shared by History, Files, Groups, GroupMembers, Conversations,
         * Invitations and Introductions. more is primitive and always present, next is a boxed
         * Long and may be null, and more always precedes next.
         */
        public static final class Conflicts extends Typed {
            public final List<Conflict> conflicts;
            public final boolean more;
            public final Long next;

            Conflicts(List<Conflict> conflicts, boolean more, Long next) {
                super(Descs.Q_CONFLICTS_REPLY);
                this.conflicts = conflicts;
                this.more = more;
                this.next = next;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { conflicts, more, next };
            }
        }

        public static final class History extends Typed {
            public final String path;
            public final List<Version> versions;
            public final boolean more;
            public final Long next;

            History(String path, List<Version> versions, boolean more, Long next) {
                super(Descs.Q_HISTORY_REPLY);
                this.path = path;
                this.versions = versions;
                this.more = more;
                this.next = next;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { path, versions, more, next };
            }
        }

        public static final class Copy extends Typed {
            public final String path;

            Copy(String path) {
                super(Descs.Q_COPY_REPLY);
                this.path = path;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { path };
            }
        }

        public static final class Remove extends Typed {
            public final String path;

            Remove(String path) {
                super(Descs.Q_REMOVE_REPLY);
                this.path = path;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { path };
            }
        }

        public static final class Move extends Typed {
            public final String path;

            Move(String path) {
                super(Descs.Q_MOVE_REPLY);
                this.path = path;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { path };
            }
        }

        public static final class Mkdir extends Typed {
            public final String path;

            Mkdir(String path) {
                super(Descs.Q_MKDIR_REPLY);
                this.path = path;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { path };
            }
        }

        public static final class Put extends Typed {
            public final String path;

            Put(String path) {
                super(Descs.Q_PUT_REPLY);
                this.path = path;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { path };
            }
        }

        /**
         * This has the same two values as SaveAttachment, and only the descriptor separates them.
         * size is primitive, so it is always sent.
         */
        public static final class Save extends Typed {
            public final String path;
            public final long size;

            Save(String path, long size) {
                super(Descs.Q_SAVE_REPLY);
                this.path = path;
                this.size = size;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { path, size };
            }
        }

        public static final class Flush extends Typed {
            public final long entries;

            Flush(long entries) {
                super(Descs.Q_FLUSH_REPLY);
                this.entries = entries;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { entries };
            }
        }

        public static final class Mount extends Typed {
            public final String path;

            Mount(String path) {
                super(Descs.Q_MOUNT_REPLY);
                this.path = path;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { path };
            }
        }

        public static final class Share extends Typed {
            public final boolean message;
            public final String path;

            Share(boolean message, String path) {
                super(Descs.Q_SHARE_REPLY);
                this.message = message;
                this.path = path;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { message, path };
            }
        }

        /**
         * File and Place here still resolve to Records.File and Records.Place, because Replies
         * declares no classes with those names. place may be null.
         */
        public static final class Files extends Typed {
            public final List<File> files;
            public final String path;
            public final Place place;
            public final boolean more;
            public final Long next;

            Files(List<File> files, String path, Place place, boolean more, Long next) {
                super(Descs.Q_FILES_REPLY);
                this.files = files;
                this.path = path;
                this.place = place;
                this.more = more;
                this.next = next;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { files, path, place, more, next };
            }
        }

        /**
         * rejoin comes after the paging pair, so it is the last wire value. The other paged
         * replies end with next instead.
         */
        public static final class Groups extends Typed {
            public final List<Group> groups;
            public final List<Offer> offers;
            public final boolean more;
            public final Long next;
            public final List<Rejoin> rejoin;

            Groups(List<Group> groups, List<Offer> offers, boolean more, Long next, List<Rejoin> rejoin) {
                super(Descs.Q_GROUPS_REPLY);
                this.groups = groups;
                this.offers = offers;
                this.more = more;
                this.next = next;
                this.rejoin = rejoin;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { groups, offers, more, next, rejoin };
            }
        }

        public static final class GroupCreate extends Typed {
            public final byte[] group;
            /**
             * This has the same two values as GroupRejoin, group then name, and only the
             * descriptor differs.
             */
            public final String name;

            GroupCreate(byte[] group, String name) {
                super(Descs.Q_GROUP_CREATE_REPLY);
                this.group = group;
                this.name = name;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { group, name };
            }
        }

        public static final class GroupJoin extends Typed {
            public final byte[] group;
            public final String name;
            public final Boolean shared;
            public final Boolean waiting;

            GroupJoin(byte[] group, String name, Boolean shared, Boolean waiting) {
                super(Descs.Q_GROUP_JOIN_REPLY);
                this.group = group;
                this.name = name;
                this.shared = shared;
                this.waiting = waiting;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { group, name, shared, waiting };
            }
        }

        public static final class GroupLeave extends Typed {
            public final List<String> admins;

            GroupLeave(List<String> admins) {
                super(Descs.Q_GROUP_LEAVE_REPLY);
                this.admins = admins;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { admins };
            }
        }

        /**
         * This is a different type from Records.GroupReach: it has three boxed flags, and each may
         * be null. Code inside Replies that names GroupReach gets this class and must write
         * Records.GroupReach to reach the eight-field record.
         */
        public static final class GroupReach extends Typed {
            public final Boolean shared;
            public final Boolean waiting;
            public final Boolean takenOut;

            GroupReach(Boolean shared, Boolean waiting, Boolean takenOut) {
                super(Descs.Q_GROUP_REACH_REPLY);
                this.shared = shared;
                this.waiting = waiting;
                this.takenOut = takenOut;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { shared, waiting, takenOut };
            }
        }

        public static final class GroupRemove extends Typed {
            public final byte[] group;
            /**
             * leftOut is a List of byte arrays. List.contains, indexOf and equals compare arrays
             * by identity, so a lookup by content needs Arrays.equals on each element.
             */
            public final List<byte[]> leftOut;
            public final byte[] was;

            GroupRemove(byte[] group, List<byte[]> leftOut, byte[] was) {
                super(Descs.Q_GROUP_REMOVE_REPLY);
                this.group = group;
                this.leftOut = leftOut;
                this.was = was;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { group, leftOut, was };
            }
        }

        /**
         * group and name wrap the member list: group comes first and name third. The paging pair
         * closes the record.
         */
        public static final class GroupMembers extends Typed {
            public final byte[] group;
            public final List<Member> members;
            public final String name;
            public final boolean more;
            public final Long next;

            GroupMembers(byte[] group, List<Member> members, String name, boolean more, Long next) {
                super(Descs.Q_GROUP_MEMBERS_REPLY);
                this.group = group;
                this.members = members;
                this.name = name;
                this.more = more;
                this.next = next;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { group, members, name, more, next };
            }
        }

        public static final class GroupConnect extends Typed {
            public final Boolean asked;

            GroupConnect(Boolean asked) {
                super(Descs.Q_GROUP_CONNECT_REPLY);
                this.asked = asked;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { asked };
            }
        }

        public static final class GroupRole extends Typed {
            public final byte[] group;
            public final byte[] was;

            GroupRole(byte[] group, byte[] was) {
                super(Descs.Q_GROUP_ROLE_REPLY);
                this.group = group;
                this.was = was;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { group, was };
            }
        }

        public static final class GroupPostAgain extends Typed {
            public final long posted;

            GroupPostAgain(long posted) {
                super(Descs.Q_GROUP_POST_AGAIN_REPLY);
                this.posted = posted;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { posted };
            }
        }

        public static final class GroupConfirmMove extends Typed {
            public final long kept;

            GroupConfirmMove(long kept) {
                super(Descs.Q_GROUP_CONFIRM_MOVE_REPLY);
                this.kept = kept;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { kept };
            }
        }

        public static final class GroupLeaving extends Typed {
            public final List<String> admins;
            public final boolean chooseAdmin;
            public final byte[] group;
            public final String name;
            public final List<RelayedFor> relayedFor;

            GroupLeaving(List<String> admins, boolean chooseAdmin, byte[] group, String name,
                    List<RelayedFor> relayedFor) {
                super(Descs.Q_GROUP_LEAVING_REPLY);
                this.admins = admins;
                this.chooseAdmin = chooseAdmin;
                this.group = group;
                this.name = name;
                this.relayedFor = relayedFor;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { admins, chooseAdmin, group, name, relayedFor };
            }
        }

        public static final class GroupRejoin extends Typed {
            public final byte[] group;
            public final String name;

            GroupRejoin(byte[] group, String name) {
                super(Descs.Q_GROUP_REJOIN_REPLY);
                this.group = group;
                this.name = name;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { group, name };
            }
        }

        public static final class Call extends Typed {
            /**
             * The type must be written Records.Call. Inside this class the simple name Call means
             * Replies.Call itself, so dropping the qualifier would make the field hold another
             * reply.
             */
            public final Records.Call call;
            /**
             * ended may be null independently of call. Both are nested records with their own wire
             * values.
             */
            public final CallEnded ended;

            Call(Records.Call call, CallEnded ended) {
                super(Descs.Q_CALL_REPLY);
                this.call = call;
                this.ended = ended;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { call, ended };
            }
        }

        public static final class ClipCopy extends Typed {
            public final long devices;

            ClipCopy(long devices) {
                super(Descs.Q_CLIP_COPY_REPLY);
                this.devices = devices;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { devices };
            }
        }

        public static final class Messages extends Typed {
            public final byte[] group;
            public final List<Message> messages;
            public final String name;
            public final boolean more;
            /**
             * Here next is a byte array, not the Long that the other paged replies use. Paging
             * code shared across replies cannot treat it as a number.
             */
            public final byte[] next;

            Messages(byte[] group, List<Message> messages, String name, boolean more, byte[] next) {
                super(Descs.Q_MESSAGES_REPLY);
                this.group = group;
                this.messages = messages;
                this.name = name;
                this.more = more;
                this.next = next;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { group, messages, name, more, next };
            }
        }

        public static final class Conversations extends Typed {
            public final List<Conversation> conversations;
            public final boolean more;
            public final Long next;

            Conversations(List<Conversation> conversations, boolean more, Long next) {
                super(Descs.Q_CONVERSATIONS_REPLY);
                this.conversations = conversations;
                this.more = more;
                this.next = next;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { conversations, more, next };
            }
        }

        public static final class Invitations extends Typed {
            public final List<Invitation> invitations;
            public final boolean more;
            public final Long next;

            Invitations(List<Invitation> invitations, boolean more, Long next) {
                super(Descs.Q_INVITATIONS_REPLY);
                this.invitations = invitations;
                this.more = more;
                this.next = next;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { invitations, more, next };
            }
        }

        public static final class Introductions extends Typed {
            public final List<Introduction> introductions;
            public final boolean more;
            public final Long next;

            Introductions(List<Introduction> introductions, boolean more, Long next) {
                super(Descs.Q_INTRODUCTIONS_REPLY);
                this.introductions = introductions;
                this.more = more;
                this.next = next;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { introductions, more, next };
            }
        }

        /**
         * This carries the same name and recoveryOf pair as Accept. Accept appends again, a boxed
         * flag that may be null.
         */
        public static final class IntroductionAccept extends Typed {
            public final String name;
            public final byte[] recoveryOf;

            IntroductionAccept(String name, byte[] recoveryOf) {
                super(Descs.Q_INTRODUCTION_ACCEPT_REPLY);
                this.name = name;
                this.recoveryOf = recoveryOf;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { name, recoveryOf };
            }
        }

        public static final class Accept extends Typed {
            public final String name;
            public final byte[] recoveryOf;
            public final Boolean again;

            Accept(String name, byte[] recoveryOf, Boolean again) {
                super(Descs.Q_ACCEPT_REPLY);
                this.name = name;
                this.recoveryOf = recoveryOf;
                this.again = again;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { name, recoveryOf, again };
            }
        }

        public static final class Invite extends Typed {
            public final String code;

            Invite(String code) {
                super(Descs.Q_INVITE_REPLY);
                this.code = code;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { code };
            }
        }

        public static final class ReadMarkers extends Typed {
            public final boolean on;

            ReadMarkers(boolean on) {
                super(Descs.Q_READ_MARKERS_REPLY);
                this.on = on;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { on };
            }
        }

        /**
         * kept and marked are primitives and always sent. why is a String that may be null.
         */
        public static final class MarkRead extends Typed {
            public final boolean kept;
            public final boolean marked;
            public final String why;

            MarkRead(boolean kept, boolean marked, String why) {
                super(Descs.Q_MARK_READ_REPLY);
                this.kept = kept;
                this.marked = marked;
                this.why = why;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { kept, marked, why };
            }
        }

        public static final class SaveAttachment extends Typed {
            public final String path;
            public final long size;

            SaveAttachment(String path, long size) {
                super(Descs.Q_SAVE_ATTACHMENT_REPLY);
                this.path = path;
                this.size = size;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { path, size };
            }
        }

        public static final class Say extends Typed {
            public final Boolean reachable;

            Say(Boolean reachable) {
                super(Descs.Q_SAY_REPLY);
                this.reachable = reachable;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { reachable };
            }
        }
    }
}
