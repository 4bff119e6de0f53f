package network.cardinal.client.wire;

import java.util.List;

/**
 * Holds the record types. Each nested class passes its own Descs constant to Typed and lists its
 * fields in wireValues. The constructors are package-private, so records are only built from
 * inside this package.
 */
public final class Records {

    /**
     * fields and signature are boxed and may be null. The other counts are primitives, so they
     * always carry a number, 0 at the least.
     */
    public static final class Weight extends Typed {
        public final long aead;
        public final long ciphertext;
        public final Long fields;
        public final long header;
        public final List<WeighedOp> ops;
        public final long sealed;
        public final Long signature;
        public final long wraps;

        /**
         * Lists and byte arrays are stored as passed, not copied. Final fixes only the reference,
         * so later changes by the caller show through this record and its wireValues.
         */
        Weight(long aead, long ciphertext, Long fields, long header, List<WeighedOp> ops, long sealed, Long signature, long wraps) { super(Descs.R_WEIGHT);
            this.aead = aead;
            this.ciphertext = ciphertext;
            this.fields = fields;
            this.header = header;
            this.ops = ops;
            this.sealed = sealed;
            this.signature = signature;
            this.wraps = wraps;
        }
        /**
         * Values are positional with no names attached, so moving one shifts the slot of every
         * value after it. Keep this array and the constructor parameters in the same order.
         * Primitive fields are boxed here, and a null boxed field stays null in its slot.
         */
        @Override public Object[] wireValues() { return new Object[] { aead, ciphertext, fields, header, ops, sealed, signature, wraps }; }
    }

    /**
     * Six values, in alphabetical order.
     */
    public static final class Unreadable extends Typed {
        public final String reason;
        public final long retryInS;
        public final String says;
        public final long since;
        /**
         * theirs is a primitive, so it is always true or false, never absent.
         */
        public final boolean theirs;
        public final String version;

        Unreadable(String reason, long retryInS, String says, long since, boolean theirs, String version) { super(Descs.R_UNREADABLE);
            this.reason = reason;
            this.retryInS = retryInS;
            this.says = says;
            this.since = since;
            this.theirs = theirs;
            this.version = version;
        }
        @Override public Object[] wireValues() { return new Object[] { reason, retryInS, says, since, theirs, version }; }
    }

    /**
     * Three values, in alphabetical order.
     */
    public static final class StartedBy extends Typed {
        public final byte[] author;
        public final byte[] entry;
        public final Long time;

        /**
         * author and entry are kept by reference, and time may be null.
         */
        StartedBy(byte[] author, byte[] entry, Long time) { super(Descs.R_STARTED_BY);
            this.author = author;
            this.entry = entry;
            this.time = time;
        }
        @Override public Object[] wireValues() { return new Object[] { author, entry, time }; }
    }

    /**
     * Three strings in alphabetical order, each of which may be null.
     */
    public static final class RoleChange extends Typed {
        public final String from;
        public final String name;
        public final String to;

        RoleChange(String from, String name, String to) { super(Descs.R_ROLE_CHANGE);
            this.from = from;
            this.name = name;
            this.to = to;
        }
        @Override public Object[] wireValues() { return new Object[] { from, name, to }; }
    }

    /**
     * time is boxed and may be null, while mine is always set.
     */
    public static final class LastMessage extends Typed {
        public final String from;
        public final boolean mine;
        public final String text;
        public final Long time;

        LastMessage(String from, boolean mine, String text, Long time) { super(Descs.R_LAST_MESSAGE);
            this.from = from;
            this.mine = mine;
            this.text = text;
            this.time = time;
        }
        @Override public Object[] wireValues() { return new Object[] { from, mine, text, time }; }
    }

    /**
     * key is kept by reference.
     */
    public static final class Host extends Typed {
        public final List<String> addresses;
        public final String name;
        public final byte[] key;

        Host(List<String> addresses, String name, byte[] key) { super(Descs.R_HOST);
            // addresses is stored as given, and an empty or null list is accepted here.
            this.addresses = addresses;
            this.name = name;
            this.key = key;
        }
        /**
         * The order is addresses, name, key rather than alphabetical. Each value's slot is its
         * position, so keep it as is.
         */
        @Override public Object[] wireValues() { return new Object[] { addresses, name, key }; }
    }

    /**
     * this_ and checking are always set, while the three last-time fields may be null.
     */
    public static final class Holder extends Typed {
        public final boolean checking;
        public final boolean counted;
        public final byte[] key;
        public final Long lastCheck;
        public final Long lastFail;
        public final Long lastPass;
        public final long missed;
        public final String name;
        public final boolean online;
        public final String reason;
        public final String state;
        /**
         * The trailing underscore is needed because this is a Java keyword. The same holds for
         * new_ in Frames.
         */
        public final boolean this_;

        Holder(boolean checking, boolean counted, byte[] key, Long lastCheck, Long lastFail, Long lastPass, long missed, String name, boolean online, String reason, String state, boolean this_) { super(Descs.R_HOLDER);
            this.checking = checking;
            this.counted = counted;
            this.key = key;
            this.lastCheck = lastCheck;
            this.lastFail = lastFail;
            this.lastPass = lastPass;
            this.missed = missed;
            this.name = name;
            this.online = online;
            this.reason = reason;
            this.state = state;
            this.this_ = this_;
        }
        /**
         * Twelve values. lastCheck, lastFail and lastPass may be null, while missed is always a
         * number.
         */
        @Override public Object[] wireValues() { return new Object[] { checking, counted, key, lastCheck, lastFail, lastPass, missed, name, online, reason, state, this_ }; }
    }

    /**
     * confirmedByMe, inEffect and never are boxed, so each of them may be null.
     */
    public static final class GuardianChange extends Typed {
        public final String caution;
        public final long confirmDelay;
        public final String confirmDelayText;
        public final Long confirmFromMs;
        public final long confirmed;
        public final Boolean confirmedByMe;
        public final long delay;
        public final String delayText;
        public final String fingerprint;
        public final long guardians;
        public final byte[] id;
        public final Boolean inEffect;
        public final List<String> names;
        public final Long needed;
        public final Boolean never;
        public final boolean objected;
        public final long threshold;
        public final Long waitsUntilMs;

        /**
         * Takes eighteen parameters, and several share a type: confirmDelay, confirmed, delay,
         * guardians and threshold are all long. Swapping two of them still compiles, so match
         * names to positions at every call site.
         */
        GuardianChange(String caution, long confirmDelay, String confirmDelayText, Long confirmFromMs, long confirmed, Boolean confirmedByMe, long delay, String delayText, String fingerprint, long guardians, byte[] id, Boolean inEffect, List<String> names, Long needed, Boolean never, boolean objected, long threshold, Long waitsUntilMs) { super(Descs.R_GUARDIAN_CHANGE);
            this.caution = caution;
            this.confirmDelay = confirmDelay;
            this.confirmDelayText = confirmDelayText;
            this.confirmFromMs = confirmFromMs;
            this.confirmed = confirmed;
            this.confirmedByMe = confirmedByMe;
            this.delay = delay;
            this.delayText = delayText;
            this.fingerprint = fingerprint;
            this.guardians = guardians;
            this.id = id;
            this.inEffect = inEffect;
            this.names = names;
            this.needed = needed;
            this.never = never;
            this.objected = objected;
            this.threshold = threshold;
            this.waitsUntilMs = waitsUntilMs;
        }
        @Override public Object[] wireValues() { return new Object[] { caution, confirmDelay, confirmDelayText, confirmFromMs, confirmed, confirmedByMe, delay, delayText, fingerprint, guardians, id, inEffect, names, needed, never, objected, threshold, waitsUntilMs }; }
    }

    /**
     * changes and recoveries hold nested records. They go into wireValues as whole lists, not
     * flattened into this record's slots.
     */
    public static final class Guarded extends Typed {
        public final boolean accountCopy;
        public final List<GuardianChange> changes;
        public final long delay;
        public final String delayText;
        public final long guardians;
        public final long helpers;
        public final byte[] id;
        public final String name;
        public final List<String> never;
        public final byte[] persona;
        public final String personaAt;
        public final List<Recovery> recoveries;
        public final long threshold;
        public final long waiting;
        public final String warning;

        Guarded(boolean accountCopy, List<GuardianChange> changes, long delay, String delayText, long guardians, long helpers, byte[] id, String name, List<String> never, byte[] persona, String personaAt, List<Recovery> recoveries, long threshold, long waiting, String warning) { super(Descs.R_GUARDED);
            this.accountCopy = accountCopy;
            this.changes = changes;
            this.delay = delay;
            this.delayText = delayText;
            this.guardians = guardians;
            this.helpers = helpers;
            this.id = id;
            this.name = name;
            this.never = never;
            this.persona = persona;
            this.personaAt = personaAt;
            this.recoveries = recoveries;
            this.threshold = threshold;
            this.waiting = waiting;
            this.warning = warning;
        }
        @Override public Object[] wireValues() { return new Object[] { accountCopy, changes, delay, delayText, guardians, helpers, id, name, never, persona, personaAt, recoveries, threshold, waiting, warning }; }
    }

    /**
     * group is kept by reference, and what is stored as passed.
     */
    public static final class GroupShown extends Typed {
        public final byte[] group;
        public final String name;
        public final List<String> what;

        GroupShown(byte[] group, String name, List<String> what) { super(Descs.R_GROUP_SHOWN);
            this.group = group;
            this.name = name;
            this.what = what;
        }
        @Override public Object[] wireValues() { return new Object[] { group, name, what }; }
    }

    /**
     * Each of the three lists is stored by reference, and the five flags are always set.
     */
    public static final class GroupReach extends Typed {
        public final List<String> added;
        public final boolean ask;
        public final boolean saidNo;
        public final boolean set;
        public final boolean shared;
        public final boolean waiting;
        public final List<String> what;
        public final List<String> who;

        GroupReach(List<String> added, boolean ask, boolean saidNo, boolean set, boolean shared, boolean waiting, List<String> what, List<String> who) { super(Descs.R_GROUP_REACH);
            this.added = added;
            this.ask = ask;
            this.saidNo = saidNo;
            this.set = set;
            this.shared = shared;
            this.waiting = waiting;
            this.what = what;
            this.who = who;
        }
        @Override public Object[] wireValues() { return new Object[] { added, ask, saidNo, set, shared, waiting, what, who }; }
    }

    /**
     * at and seen are boxed and may be null. roles holds nested RoleChange records whole.
     */
    public static final class GroupChange extends Typed {
        public final Long at;
        public final String by;
        public final byte[] group;
        public final List<RoleChange> roles;
        public final Long seen;
        public final List<String> takenOut;
        public final String device;
        public final byte[] to;

        GroupChange(Long at, String by, byte[] group, List<RoleChange> roles, Long seen, List<String> takenOut, String device, byte[] to) { super(Descs.R_GROUP_CHANGE);
            this.at = at;
            this.by = by;
            this.group = group;
            this.roles = roles;
            this.seen = seen;
            this.takenOut = takenOut;
            this.device = device;
            this.to = to;
        }
        /**
         * device and to follow takenOut in slots 6 and 7 rather than in alphabetical place. Keep
         * them there, since each value is read by position.
         */
        @Override public Object[] wireValues() { return new Object[] { at, by, group, roles, seen, takenOut, device, to }; }
    }

    /**
     * didNotStand and confirm are lists of raw byte arrays kept by reference. last, moved, reach
     * and lastCall are nested records and may be null.
     */
    public static final class Group extends Typed {
        public final boolean admin;
        public final List<byte[]> didNotStand;
        public final List<GroupChange> didNotStandChanges;
        public final String ended;
        public final byte[] group;
        public final long heldBack;
        public final boolean introductions;
        public final LastMessage last;
        public final long members;
        public final GroupChange moved;
        public final String name;
        public final long notPosted;
        public final GroupReach reach;
        public final String role;
        public final long unread;
        public final byte[] was;
        public final List<byte[]> confirm;
        public final List<GroupChange> toConfirm;
        public final Boolean forCall;
        public final CallEnded lastCall;

        Group(boolean admin, List<byte[]> didNotStand, List<GroupChange> didNotStandChanges, String ended, byte[] group, long heldBack, boolean introductions, LastMessage last, long members, GroupChange moved, String name, long notPosted, GroupReach reach, String role, long unread, byte[] was, List<byte[]> confirm, List<GroupChange> toConfirm, Boolean forCall, CallEnded lastCall) { super(Descs.R_GROUP);
            this.admin = admin;
            this.didNotStand = didNotStand;
            this.didNotStandChanges = didNotStandChanges;
            this.ended = ended;
            this.group = group;
            this.heldBack = heldBack;
            this.introductions = introductions;
            this.last = last;
            this.members = members;
            this.moved = moved;
            this.name = name;
            this.notPosted = notPosted;
            this.reach = reach;
            this.role = role;
            this.unread = unread;
            this.was = was;
            this.confirm = confirm;
            this.toConfirm = toConfirm;
            this.forCall = forCall;
            this.lastCall = lastCall;
        }
        /**
         * The last four values, confirm, toConfirm, forCall and lastCall, come after was and break
         * the alphabetical run. Counting from 0 they take slots 16 to 19 of 20. Keep them there,
         * since each value is read by position.
         */
        @Override public Object[] wireValues() { return new Object[] { admin, didNotStand, didNotStandChanges, ended, group, heldBack, introductions, last, members, moved, name, notPosted, reach, role, unread, was, confirm, toConfirm, forCall, lastCall }; }
    }

    /**
     * Two counts that are always present, in, then new_.
     */
    public static final class Frames extends Typed {
        public final long in;
        /**
         * The trailing underscore is needed because new is a Java keyword.
         */
        public final long new_;

        Frames(long in, long new_) { super(Descs.R_FRAMES);
            this.in = in;
            this.new_ = new_;
        }
        @Override public Object[] wireValues() { return new Object[] { in, new_ }; }
    }

    /**
     * Ten values.
     */
    public static final class File extends Typed {
        public final String addedBy;
        /**
         * category and mine are boxed and may be null, while folder is always true or false.
         */
        public final Boolean category;
        /** A folder rather than a file. */
        public final boolean folder;
        public final Boolean mine;
        public final String name;
        public final Long size;
        public final Long time;
        public final Long versions;
        public final byte[] who;
        public final byte[] group;

        File(String addedBy, Boolean category, boolean folder, Boolean mine, String name, Long size, Long time, Long versions, byte[] who, byte[] group) { super(Descs.R_FILE);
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
        /**
         * who and group follow versions in slots 8 and 9, out of alphabetical order.
         */
        @Override public Object[] wireValues() { return new Object[] { addedBy, category, folder, mine, name, size, time, versions, who, group }; }
    }

    /**
     * All four values are primitives, so none can be absent.
     */
    public static final class Fetch extends Typed {
        public final long latencyMs;
        public final long rate;
        public final long received;
        public final long replies;

        Fetch(long latencyMs, long rate, long received, long replies) { super(Descs.R_FETCH);
            this.latencyMs = latencyMs;
            this.rate = rate;
            this.received = received;
            this.replies = replies;
        }
        @Override public Object[] wireValues() { return new Object[] { latencyMs, rate, received, replies }; }
    }

    /**
     * startedBy is a nested record placed whole in the array, and it may be null.
     */
    public static final class Epoch extends Typed {
        public final long entries;
        public final boolean held;
        public final byte[] id;
        public final StartedBy startedBy;

        Epoch(long entries, boolean held, byte[] id, StartedBy startedBy) { super(Descs.R_EPOCH);
            this.entries = entries;
            this.held = held;
            this.id = id;
            this.startedBy = startedBy;
        }
        @Override public Object[] wireValues() { return new Object[] { entries, held, id, startedBy }; }
    }

    /**
     * parents is a list of raw byte arrays kept by reference.
     */
    public static final class Entry extends Typed {
        public final Boolean accepted;
        public final byte[] author;
        public final Boolean authorOk;
        public final Long bytes;
        public final byte[] entry;
        public final byte[] epoch;
        public final Boolean genesis;
        public final Boolean openKey;
        public final List<byte[]> parents;
        public final Long position;
        public final byte[] sealedId;
        public final byte[] signer;
        public final Boolean startsEpoch;
        public final Long time;
        public final Boolean unwitnessed;
        public final Boolean valid;
        /**
         * The nested Weight goes into the array as one object, not spread out into its own values.
         */
        public final Weight weigh;
        public final Long wraps;

        /**
         * Every parameter here is a boxed value, an array or a record, so any of them may be null
         * and a zero-valued Long differs from an absent one. Callers must null-check each field
         * before unboxing, or unboxing throws.
         */
        Entry(Boolean accepted, byte[] author, Boolean authorOk, Long bytes, byte[] entry, byte[] epoch, Boolean genesis, Boolean openKey, List<byte[]> parents, Long position, byte[] sealedId, byte[] signer, Boolean startsEpoch, Long time, Boolean unwitnessed, Boolean valid, Weight weigh, Long wraps) { super(Descs.R_ENTRY);
            this.accepted = accepted;
            this.author = author;
            this.authorOk = authorOk;
            this.bytes = bytes;
            this.entry = entry;
            this.epoch = epoch;
            this.genesis = genesis;
            this.openKey = openKey;
            this.parents = parents;
            this.position = position;
            this.sealedId = sealedId;
            this.signer = signer;
            this.startsEpoch = startsEpoch;
            this.time = time;
            this.unwitnessed = unwitnessed;
            this.valid = valid;
            this.weigh = weigh;
            this.wraps = wraps;
        }
        @Override public Object[] wireValues() { return new Object[] { accepted, author, authorOk, bytes, entry, epoch, genesis, openKey, parents, position, sealedId, signer, startsEpoch, time, unwitnessed, valid, weigh, wraps }; }
    }

    /**
     * whyNot is a plain string with no check, so it may be null even when tried is true.
     */
    public static final class Endpoint extends Typed {
        public final String endpoint;
        public final boolean local;
        public final boolean tried;
        public final String whyNot;

        Endpoint(String endpoint, boolean local, boolean tried, String whyNot) { super(Descs.R_ENDPOINT);
            this.endpoint = endpoint;
            this.local = local;
            this.tried = tried;
            this.whyNot = whyNot;
        }
        @Override public Object[] wireValues() { return new Object[] { endpoint, local, tried, whyNot }; }
    }

    /**
     * entry and x25519 are shared with the caller, not copied.
     */
    public static final class EncryptionKey extends Typed {
        public final byte[] entry;
        public final long len;
        /**
         * The key bytes are kept as passed, and their length is not checked here.
         */
        public final byte[] x25519;

        EncryptionKey(byte[] entry, long len, byte[] x25519) { super(Descs.R_ENCRYPTION_KEY);
            this.entry = entry;
            this.len = len;
            this.x25519 = x25519;
        }
        @Override public Object[] wireValues() { return new Object[] { entry, len, x25519 }; }
    }

    /**
     * Thirteen values, with fetch and unreadable nested whole.
     */
    public static final class Device extends Typed {
        /**
         * These constants name values for power. The constructor never checks power against them,
         * so any string, or null, is kept.
         */
        public static final String POWER_ADMIN = "admin";
        public static final String POWER_DEVICE = "device";
        public static final String POWER_ROOT = "root";
        public final String addr;
        /**
         * carrier and through are unchecked strings.
         */
        public final String carrier;
        public final Fetch fetch;
        public final byte[] key;
        public final String name;
        public final boolean online;
        public final String power;
        public final boolean this_;
        public final String through;
        public final Unreadable unreadable;
        public final Long dials;
        public final Long redialS;
        /**
         * The boxed fields dials, redialS and oldSoftware may be null, unlike online and this_,
         * which are always true or false.
         */
        public final Boolean oldSoftware;

        Device(String addr, String carrier, Fetch fetch, byte[] key, String name, boolean online, String power, boolean this_, String through, Unreadable unreadable, Long dials, Long redialS, Boolean oldSoftware) { super(Descs.R_DEVICE);
            this.addr = addr;
            this.carrier = carrier;
            this.fetch = fetch;
            this.key = key;
            this.name = name;
            this.online = online;
            this.power = power;
            this.this_ = this_;
            this.through = through;
            this.unreadable = unreadable;
            this.dials = dials;
            this.redialS = redialS;
            this.oldSoftware = oldSoftware;
        }
        /**
         * dials, redialS and oldSoftware sit after unreadable in slots 10 to 12, out of
         * alphabetical order. All three are boxed and may be null.
         */
        @Override public Object[] wireValues() { return new Object[] { addr, carrier, fetch, key, name, online, power, this_, through, unreadable, dials, redialS, oldSoftware }; }
    }

    /**
     * folder is a primitive, so a deleted entry is always marked one way or the other.
     */
    public static final class DeletedFile extends Typed {
        public final String by;
        /** A folder rather than a file. */
        public final boolean folder;
        /**
         * id is kept by reference, and size and time may be null.
         */
        public final byte[] id;
        public final Boolean mine;
        public final String name;
        public final Long size;
        public final Long time;

        DeletedFile(String by, boolean folder, byte[] id, Boolean mine, String name, Long size, Long time) { super(Descs.R_DELETED_FILE);
            this.by = by;
            this.folder = folder;
            this.id = id;
            this.mine = mine;
            this.name = name;
            this.size = size;
            this.time = time;
        }
        @Override public Object[] wireValues() { return new Object[] { by, folder, id, mine, name, size, time }; }
    }

    /**
     * Counts are primitives, so a missing count cannot be told apart from 0.
     */
    public static final class DataHeld extends Typed {
        public final long bytes;
        public final boolean identity;
        public final long local;
        public final long localBytes;
        public final long objects;
        public final boolean other;
        public final long spaces;
        public final long unsaved;
        public final long unsavedBytes;

        DataHeld(long bytes, boolean identity, long local, long localBytes, long objects, boolean other, long spaces, long unsaved, long unsavedBytes) { super(Descs.R_DATA_HELD);
            this.bytes = bytes;
            this.identity = identity;
            this.local = local;
            this.localBytes = localBytes;
            this.objects = objects;
            this.other = other;
            this.spaces = spaces;
            this.unsaved = unsaved;
            this.unsavedBytes = unsavedBytes;
        }
        /**
         * Nine values, with the two booleans at slots 1 and 5 between longs. Swapping a long and a
         * boolean still compiles, because both box to Object.
         */
        @Override public Object[] wireValues() { return new Object[] { bytes, identity, local, localBytes, objects, other, spaces, unsaved, unsavedBytes }; }
    }
}
