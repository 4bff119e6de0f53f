package network.cardinal.client.wire;

import java.util.List;

/**
 * The nested wire records of the IPC protocol.
 */
public final class Records {

    /** One recorded state of a divergent entry. */
    public static final class Version extends Typed {
        /**
         * The boxed fields (Boolean, Long) may be null, and wireValues passes that null on as is.
         * The primitive fields in other records always carry a value, zero or false included.
         */
        public final Boolean current;
        public final String device;
        public final Boolean here;
        public final Long size;
        public final Long time;
        /**
         * version is a Long here but a String in Unreadable. The two are not interchangeable.
         */
        public final Long version;
        public final String by;

        Version(Boolean current, String device, Boolean here,
                Long size, Long time, Long version,
                String by) {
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
            // Seven entries, in the same order as the constructor's parameters. A field added to
            // one must go to the same position in the other, so each slot keeps meaning the same
            // field.
            return new Object[]{current, device, here, size, time, version, by};
        }
    }

    /** A voice in a live call. */
    public static final class Voice extends Typed {
        public final boolean contact;
        /**
         * identity and voice are stored as passed, not copied here. final fixes only the
         * reference, so a caller that changes the array afterwards changes this record too.
         */
        public final byte[] identity;
        public final String name;
        public final String picture;
        public final byte[] voice;
        public final boolean you;
        public final boolean camera;

        Voice(boolean contact, byte[] identity, String name, String picture,
                byte[] voice, boolean you, boolean camera) {
            super(Descs.R_VOICE);
            this.contact = contact;
            this.identity = identity;
            this.name = name;
            this.picture = picture;
            this.voice = voice;
            this.you = you;
            this.camera = camera;
        }

        @Override
        public Object[] wireValues() {
            // The booleans are boxed here, so contact, you and camera are never null in the array.
            // Only identity, name, picture and voice can be.
            return new Object[]{contact, identity, name, picture, voice, you, camera};
        }
    }

    /** Why something could not be read, and when it is tried again. */
    public static final class Unreadable extends Typed {
        public final String reason;
        /**
         * retryInS and since are primitive longs, so they always hold a number. This record has no
         * way to mark either of them absent.
         */
        public final long retryInS;
        public final String says;
        public final long since;
        public final boolean theirs;
        public final String version;

        Unreadable(String reason, long retryInS, String says, long since, boolean theirs, String version) {
            super(Descs.R_UNREADABLE);
            this.reason = reason;
            this.retryInS = retryInS;
            this.says = says;
            this.since = since;
            this.theirs = theirs;
            this.version = version;
        }

        @Override
        public Object[] wireValues() {
            return new Object[]{reason, retryInS, says, since, theirs, version};
        }
    }

    /** How a contact was met. */
    public static final class Met extends Typed {
        public final String by;
        public final String group;
        public final String how;
        public final String via;

        Met(String by, String group, String how, String via) {
            super(Descs.R_MET);
            this.by = by;
            this.group = group;
            this.how = how;
            this.via = via;
        }

        @Override
        public Object[] wireValues() {
            return new Object[]{by, group, how, via};
        }
    }

    /** The latest message of a conversation. */
    public static final class LastMessage extends Typed {
        public final String from;
        public final boolean mine;
        public final String text;
        /**
         * time is boxed and may be null, while mine is a primitive boolean and always set.
         */
        public final Long time;

        LastMessage(String from, boolean mine, String text, Long time) {
            super(Descs.R_LAST_MESSAGE);
            this.from = from;
            this.mine = mine;
            this.text = text;
            this.time = time;
        }

        @Override
        public Object[] wireValues() {
            return new Object[]{from, mine, text, time};
        }
    }

    /** A known path to a device and the state of its checks. */
    public static final class KnownPath extends Typed {
        public final String addr;
        public final boolean checking;
        /**
         * confirmedSAgo is the only boxed field here and may be null. misses, nextCheckS, probes
         * and waitS always hold a number, zero included.
         */
        public final Long confirmedSAgo;
        public final long misses;
        public final long nextCheckS;
        public final long probes;
        public final long waitS;

        KnownPath(String addr, boolean checking, Long confirmedSAgo, long misses, long nextCheckS, long probes,
                long waitS) {
            super(Descs.R_KNOWN_PATH);
            this.addr = addr;
            this.checking = checking;
            this.confirmedSAgo = confirmedSAgo;
            this.misses = misses;
            this.nextCheckS = nextCheckS;
            this.probes = probes;
            this.waitS = waitS;
        }

        @Override
        public Object[] wireValues() {
            // Seven entries; confirmedSAgo is third, and a null there stays null in the array.
            return new Object[]{addr, checking, confirmedSAgo, misses, nextCheckS, probes, waitS};
        }
    }

    /** How far a group can be reached. */
    public static final class GroupReach extends Typed {
        /**
         * The lists are kept as passed, without a copy, and may be null. Nothing here makes them
         * unmodifiable.
         */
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
            return new Object[]{added, ask, saidNo, set, shared, waiting, what, who};
        }
    }

    /** The copies held for this key and who holds them. */
    public static final class Copies extends Typed {
        public final long blobs;
        public final long count;
        public final long eligible;
        /**
         * holders is stored as given. It goes into the array as one List entry, not spread into
         * separate values.
         */
        public final List<Holder> holders;
        public final long intervalMs;
        public final long now;
        public final long olderThanMs;

        Copies(long blobs, long count, long eligible, List<Holder> holders, long intervalMs, long now,
                long olderThanMs) {
            super(Descs.R_COPIES);
            this.blobs = blobs;
            this.count = count;
            this.eligible = eligible;
            this.holders = holders;
            this.intervalMs = intervalMs;
            this.now = now;
            this.olderThanMs = olderThanMs;
        }

        @Override
        public Object[] wireValues() {
            // Seven entries; holders sits fourth as a single value.
            return new Object[]{blobs, count, eligible, holders, intervalMs, now, olderThanMs};
        }
    }

    /** One conversation in the list. */
    public static final class Conversation extends Typed {
        public final boolean connected;
        public final byte[] id;
        public final boolean introductions;
        /**
         * last and reach are nested records and may be null. wireValues places each as one entry
         * rather than spreading out its fields.
         */
        public final LastMessage last;
        public final String name;
        public final boolean nearby;
        public final boolean own;
        public final String picture;
        public final ContactReach reach;
        public final boolean relayed;
        public final String suggested;
        public final boolean trusted;
        /**
         * unread is a primitive long, so a conversation with nothing unread carries zero, never
         * null.
         */
        public final long unread;

        Conversation(boolean connected, byte[] id, boolean introductions, LastMessage last, String name,
                boolean nearby, boolean own, String picture, ContactReach reach, boolean relayed, String suggested,
                boolean trusted, long unread) {
            super(Descs.R_CONVERSATION);
            this.connected = connected;
            this.id = id;
            this.introductions = introductions;
            this.last = last;
            this.name = name;
            this.nearby = nearby;
            this.own = own;
            this.picture = picture;
            this.reach = reach;
            this.relayed = relayed;
            this.suggested = suggested;
            this.trusted = trusted;
            this.unread = unread;
        }

        @Override
        public Object[] wireValues() {
            // Thirteen entries in constructor order; last is fourth and reach ninth, each as a
            // whole record.
            return new Object[]{connected, id, introductions, last, name, nearby, own, picture, reach, relayed,
                    suggested, trusted, unread};
        }
    }

    /** One of a contact's devices and its link. */
    public static final class ContactsDevice extends Typed {
        /** The cases {@link #openedBy} can name. */
        public static final String OPENED_BY_THEM = "them";
        public static final String OPENED_BY_YOU = "you";
        /** The cases {@link #route} can name. */
        public static final String ROUTE_DIRECT = "direct";
        public static final String ROUTE_RELAY = "relay";

        public final String addr;
        public final Long bytesReceived;
        public final Long bytesSent;
        public final String carrier;
        public final Long heardMsAgo;
        public final boolean keptInTouch;
        public final byte[] key;
        public final boolean online;
        public final Long openForS;
        /**
         * Nothing here checks openedBy against OPENED_BY_THEM or OPENED_BY_YOU; any string, or
         * null, is stored as given. Compare with equals, because a string built at runtime is not
         * the same object as the constant.
         */
        public final String openedBy;
        public final Long packetsDropped;
        public final Long packetsLost;
        /**
         * route, like openedBy, is not checked against ROUTE_DIRECT or ROUTE_RELAY, and may be
         * null.
         */
        public final String route;
        public final Long rttMs;
        public final String theySeeYouAt;
        public final String through;
        /**
         * Here unreadable is a whole Unreadable record, while Contact.unreadable is a plain
         * String. Code reading one cannot treat it as the other.
         */
        public final Unreadable unreadable;
        public final Long keptAliveS;
        public final KnownPath path;
        public final boolean neighbour;

        ContactsDevice(String addr, Long bytesReceived, Long bytesSent, String carrier, Long heardMsAgo,
                boolean keptInTouch, byte[] key, boolean online, Long openForS, String openedBy,
                Long packetsDropped, Long packetsLost, String route, Long rttMs, String theySeeYouAt,
                String through, Unreadable unreadable, Long keptAliveS, KnownPath path, boolean neighbour) {
            // This record passes R_CONTACT_S_DEVICE while Contact passes R_CONTACT. Each record
            // must hand super its own descriptor from Descs.
            super(Descs.R_CONTACT_S_DEVICE);
            this.addr = addr;
            this.bytesReceived = bytesReceived;
            this.bytesSent = bytesSent;
            this.carrier = carrier;
            this.heardMsAgo = heardMsAgo;
            this.keptInTouch = keptInTouch;
            this.key = key;
            this.online = online;
            this.openForS = openForS;
            this.openedBy = openedBy;
            this.packetsDropped = packetsDropped;
            this.packetsLost = packetsLost;
            this.route = route;
            this.rttMs = rttMs;
            this.theySeeYouAt = theySeeYouAt;
            this.through = through;
            this.unreadable = unreadable;
            this.keptAliveS = keptAliveS;
            this.path = path;
            this.neighbour = neighbour;
        }

        @Override
        public Object[] wireValues() {
            // Twenty entries in constructor order. keptAliveS, path and neighbour sit last, after
            // unreadable, at positions eighteen to twenty. Moving them, or slotting a new field in
            // before them, shifts every later position.
            return new Object[]{addr, bytesReceived, bytesSent, carrier, heardMsAgo, keptInTouch, key, online,
                    openForS, openedBy, packetsDropped, packetsLost, route, rttMs, theySeeYouAt, through,
                    unreadable, keptAliveS, path, neighbour};
        }
    }

    /** How far a contact can be reached. */
    public static final class ContactReach extends Typed {
        public final List<String> named;
        public final boolean saidNo;
        public final boolean shared;
        public final boolean waiting;

        ContactReach(List<String> named, boolean saidNo, boolean shared, boolean waiting) {
            super(Descs.R_CONTACT_REACH);
            this.named = named;
            this.saidNo = saidNo;
            this.shared = shared;
            this.waiting = waiting;
        }

        @Override
        public Object[] wireValues() {
            return new Object[]{named, saidNo, shared, waiting};
        }
    }

    /** What is known of a contact right now. */
    public static final class Contact extends Typed {
        public final String category;
        public final boolean connected;
        public final byte[] identity;
        public final boolean introductions;
        public final Met met;
        public final String name;
        public final boolean nearby;
        public final boolean own;
        public final String picture;
        public final String recovered;
        public final boolean refused;
        public final boolean relayed;
        public final String suggested;
        public final boolean trusted;
        /**
         * These three recovered values are boxed and may be null, unlike the primitive flags
         * above.
         */
        public final Long recoveredSeen;
        public final Boolean recoveredNewGuardians;
        public final Long recoveredDelay;
        /**
         * unreadable is a String here; ContactsDevice carries an Unreadable record under the same
         * name.
         */
        public final String unreadable;

        Contact(String category, boolean connected, byte[] identity, boolean introductions, Met met, String name, boolean nearby, boolean own,
                String picture, String recovered, boolean refused, boolean relayed, String suggested, boolean trusted, Long recoveredSeen, Boolean recoveredNewGuardians, Long recoveredDelay, String unreadable) {
            super(Descs.R_CONTACT);
            this.category = category;
            this.connected = connected;
            this.identity = identity;
            this.introductions = introductions;
            this.met = met;
            this.name = name;
            this.nearby = nearby;
            this.own = own;
            this.picture = picture;
            this.recovered = recovered;
            this.refused = refused;
            this.relayed = relayed;
            this.suggested = suggested;
            this.trusted = trusted;
            this.recoveredSeen = recoveredSeen;
            this.recoveredNewGuardians = recoveredNewGuardians;
            this.recoveredDelay = recoveredDelay;
            this.unreadable = unreadable;
        }

        @Override
        public Object[] wireValues() {
            // Eighteen entries in constructor order. recoveredSeen, recoveredNewGuardians,
            // recoveredDelay and unreadable follow trusted as positions fifteen to eighteen, and
            // must stay there.
            return new Object[]{category, connected, identity, introductions, met, name, nearby, own, picture, recovered, refused, relayed, suggested, trusted, recoveredSeen, recoveredNewGuardians, recoveredDelay, unreadable};
        }
    }

    /** One conflicting entry and its versions. */
    public static final class Conflict extends Typed {
        public final List<String> copies;
        public final boolean deleteConflict;
        public final String path;
        /**
         * versions holds Version records. Each stays whole inside the single list entry in
         * wireValues.
         */
        public final List<Version> versions;

        Conflict(List<String> copies, boolean deleteConflict, String path,
                List<Version> versions) {
            super(Descs.R_CONFLICT);
            this.copies = copies;
            this.deleteConflict = deleteConflict;
            this.path = path;
            this.versions = versions;
        }

        @Override
        public Object[] wireValues() {
            return new Object[]{copies, deleteConflict, path, versions};
        }
    }

    /** The machine's current conditions. */
    public static final class Conditions extends Typed {
        public final boolean helps;
        public final boolean metered;
        /**
         * pluggedIn is a Boolean and may be null, so "unknown" stays apart from false. For
         * example, Conditions(true, false, null).wireValues() gives {TRUE, FALSE, null}.
         */
        public final Boolean pluggedIn;

        Conditions(boolean helps, boolean metered, Boolean pluggedIn) {
            super(Descs.R_CONDITIONS);
            this.helps = helps;
            this.metered = metered;
            this.pluggedIn = pluggedIn;
        }

        @Override
        public Object[] wireValues() {
            return new Object[]{helps, metered, pluggedIn};
        }
    }

    /** A call that has ended, and how. */
    public static final class CallEnded extends Typed {
        /** The cases {@link #how} can name. */
        public static final String HOW_ANSWERED_ELSEWHERE = "answered_elsewhere";
        public static final String HOW_BUSY = "busy";
        public static final String HOW_CANCELLED = "cancelled";
        public static final String HOW_DECLINED = "declined";
        public static final String HOW_DECLINED_ELSEWHERE = "declined_elsewhere";
        public static final String HOW_MISSED = "missed";
        public static final String HOW_NOT_ANSWERED = "not_answered";
        public static final String HOW_OVER = "over";
        public static final String HOW_THEY_DECLINED = "they_declined";

        public final byte[] group;
        /**
         * how is stored without a check against the HOW_ constants. These use underscores, while
         * AppQuestion.asks uses a hyphen in "new-space", so spellings must be copied exactly.
         */
        public final String how;
        public final byte[] id;
        public final String name;
        public final byte[] who;
        /**
         * at is boxed and may be null; the byte arrays above are stored as passed.
         */
        public final Long at;

        CallEnded(byte[] group, String how, byte[] id, String name, byte[] who, Long at) {
            super(Descs.R_CALL_ENDED);
            this.group = group;
            this.how = how;
            this.id = id;
            this.name = name;
            this.who = who;
            this.at = at;
        }

        @Override
        public Object[] wireValues() {
            return new Object[]{group, how, id, name, who, at};
        }
    }

    /** A call in progress. */
    public static final class Call extends Typed {
        /** The cases {@link #state} can name. */
        public static final String STATE_CALLING = "calling";
        public static final String STATE_LIVE = "live";
        public static final String STATE_RINGING = "ringing";

        public final Frames frames;
        public final byte[] group;
        public final byte[] id;
        public final Long linked;
        public final String name;
        /**
         * offered, taken and theyTake are lists of byte arrays kept as passed. Neither the lists
         * nor the arrays in them are copied here.
         */
        public final List<byte[]> offered;
        public final Long people;
        public final String picture;
        public final Long seconds;
        /**
         * state is not checked against STATE_CALLING, STATE_LIVE or STATE_RINGING, and may hold
         * anything, null included.
         */
        public final String state;
        public final List<byte[]> taken;
        public final byte[] who;
        public final List<Voice> voices;
        public final List<byte[]> theyTake;
        public final Boolean camera;
        public final Member caller;
        public final List<Member> admins;
        public final Boolean joins;
        public final GroupReach reach;
        public final Boolean forCall;

        Call(Frames frames, byte[] group, byte[] id, Long linked, String name, List<byte[]> offered, Long people,
                String picture, Long seconds, String state, List<byte[]> taken, byte[] who, List<Voice> voices,
                List<byte[]> theyTake, Boolean camera, Member caller, List<Member> admins, Boolean joins,
                GroupReach reach, Boolean forCall) {
            super(Descs.R_CALL);
            this.frames = frames;
            this.group = group;
            this.id = id;
            this.linked = linked;
            this.name = name;
            this.offered = offered;
            this.people = people;
            this.picture = picture;
            this.seconds = seconds;
            this.state = state;
            this.taken = taken;
            this.who = who;
            this.voices = voices;
            this.theyTake = theyTake;
            this.camera = camera;
            this.caller = caller;
            this.admins = admins;
            this.joins = joins;
            this.reach = reach;
            this.forCall = forCall;
        }

        @Override
        public Object[] wireValues() {
            // Twenty entries in constructor order. voices is thirteenth and theyTake through
            // forCall take positions fourteen to twenty, so a new field placed among them moves
            // the rest.
            return new Object[]{frames, group, id, linked, name, offered, people, picture, seconds, state, taken,
                    who, voices, theyTake, camera, caller, admins, joins, reach, forCall};
        }
    }

    /** How Bluetooth is going here. */
    public static final class Bluetooth extends Typed {
        /** The cases {@link #mode} can name. */
        public static final String MODE_ALWAYS = "always";
        public static final String MODE_OFF = "off";
        public static final String MODE_OPEN = "open";

        /**
         * available and tooOld are Boolean and may be null, while on is a primitive and always
         * true or false.
         */
        public final Boolean available;
        public final long channelsIn;
        public final String error;
        public final String mode;
        public final boolean on;
        public final Long psm;
        public final String radio;
        public final long recognized;
        public final long seen;
        public final String whyNot;
        public final long windows;
        public final Boolean tooOld;

        Bluetooth(Boolean available, long channelsIn, String error, String mode, boolean on, Long psm, String radio, long recognized, long seen, String whyNot, long windows, Boolean tooOld) {
            super(Descs.R_BLUETOOTH);
            this.available = available;
            this.channelsIn = channelsIn;
            this.error = error;
            this.mode = mode;
            this.on = on;
            this.psm = psm;
            this.radio = radio;
            this.recognized = recognized;
            this.seen = seen;
            this.whyNot = whyNot;
            this.windows = windows;
            this.tooOld = tooOld;
        }

        @Override
        public Object[] wireValues() {
            // Twelve entries; tooOld is last, after windows.
            return new Object[]{available, channelsIn, error, mode, on, psm, radio, recognized, seen, whyNot, windows, tooOld};
        }
    }

    /** An attachment of a message. */
    public static final class Attachment extends Typed {
        public final String name;
        /**
         * size is boxed and may be null, so an attachment of unknown size stays apart from one of
         * zero bytes.
         */
        public final Long size;
        public final String type;

        Attachment(String name, Long size, String type) {
            super(Descs.R_ATTACHMENT);
            this.name = name;
            this.size = size;
            this.type = type;
        }

        @Override
        public Object[] wireValues() {
            return new Object[]{name, size, type};
        }
    }

    /** An attached log. */
    public static final class AttachedLog extends Typed {
        public final long bytes;
        public final long entries;
        /**
         * id is stored as passed, not copied. bytes and entries are primitive and always hold a
         * number.
         */
        public final byte[] id;

        AttachedLog(long bytes, long entries, byte[] id) {
            super(Descs.R_ATTACHED_LOG);
            this.bytes = bytes;
            this.entries = entries;
            this.id = id;
        }

        @Override
        public Object[] wireValues() {
            return new Object[]{bytes, entries, id};
        }
    }

    /** One app approval. */
    public static final class Approval extends Typed {
        public final boolean change;
        public final String covers;
        public final String device;
        public final byte[] id;
        public final String name;
        public final String program;
        public final boolean revoked;
        public final boolean thisDevice;
        /**
         * id and space are byte arrays kept by reference, so later changes by the caller show
         * through.
         */
        public final byte[] space;

        Approval(boolean change, String covers, String device, byte[] id, String name, String program, boolean revoked, boolean thisDevice, byte[] space) {
            super(Descs.R_APPROVAL);
            this.change = change;
            this.covers = covers;
            this.device = device;
            this.id = id;
            this.name = name;
            this.program = program;
            this.revoked = revoked;
            this.thisDevice = thisDevice;
            this.space = space;
        }

        @Override
        public Object[] wireValues() {
            return new Object[]{change, covers, device, id, name, program, revoked, thisDevice, space};
        }
    }

    /** A named space an application could use. */
    public static final class AppSpace extends Typed {
        public final String name;
        public final byte[] space;

        AppSpace(String name, byte[] space) {
            super(Descs.R_APP_SPACE);
            this.name = name;
            this.space = space;
        }

        @Override
        public Object[] wireValues() {
            return new Object[]{name, space};
        }
    }

    /** One question an application asks. */
    public static final class AppQuestion extends Typed {
        /** The cases {@link #asks} can name. */
        public static final String ASKS_NEW_SPACE = "new-space";
        public static final String ASKS_SHARE     = "share";
        public static final String ASKS_SPACE     = "space";
        /** The cases {@link #role} can name. */
        public static final String ROLE_READER = "reader";
        public static final String ROLE_WRITER = "writer";

        /**
         * asks and role are stored without a check against the ASKS_ and ROLE_ constants.
         */
        public final String asks;
        /**
         * id is a primitive long here, while the other records carry their ids as byte arrays.
         */
        public final long id;
        public final String name;
        public final String program;
        public final String role;
        public final String what;
        /**
         * spaces holds AppSpace records as passed. Each goes into the array inside the one list
         * entry.
         */
        public final List<AppSpace> spaces;

        AppQuestion(String asks, long id, String name, String program, String role, String what, List<AppSpace> spaces) {
            super(Descs.R_APP_QUESTION);
            this.asks = asks;
            this.id = id;
            this.name = name;
            this.program = program;
            this.role = role;
            this.what = what;
            this.spaces = spaces;
        }

        @Override
        public Object[] wireValues() {
            return new Object[]{asks, id, name, program, role, what, spaces};
        }
    }

    /** An offer from another person's application. */
    public static final class AppOffer extends Typed {
        public final String application;
        public final String from;
        public final String name;
        public final String sentence;
        /**
         * space is stored as given, not copied.
         */
        public final byte[] space;

        AppOffer(String application, String from, String name, String sentence, byte[] space) {
            super(Descs.R_APP_OFFER);
            this.application = application;
            this.from = from;
            this.name = name;
            this.sentence = sentence;
            this.space = space;
        }

        @Override
        public Object[] wireValues() {
            return new Object[]{application, from, name, sentence, space};
        }
    }

}
