/*
 * Defines the wire package's protocol constants and all of its typed message classes, grouped by
 * role: records carried inside other messages, Program records, Watch events, CallMedia messages,
 * Replies to commands, and the two directions of the bridge. A message receives its data through a
 * constructor, which hands Typed one descriptor from Descs. It sends that data out through
 * wireValues, which returns a fresh array in the constructor's argument order. Slots of that array
 * may hold other Typed records, or lists of them, so a reply such as Replies.Status reaches down
 * through Device, Fetch and Unreadable by reference. Alongside the classes are the protocol and
 * bridge versions, two size limits, and the numbered reply statuses that statusName turns into
 * words. The Watch, CallMedia and bridge groups each also list their members' descriptors in a
 * KINDS array.
 */
package network.cardinal.client.wire;

import java.util.List;

/**
 * The nested wire records of the IPC protocol: the typed messages, each carrying its descriptor and
 * its ordered wire values.
 *
 * Each nested class is one record kind. Its constructor passes a descriptor from Descs to Typed,
 * and wireValues() lists the record's fields in the order they go on the wire. The constructors are
 * package-private, so only code in network.cardinal.client.wire can build these records; everywhere
 * else reads them through their public final fields.
 *
 * Fields are final references only: byte arrays and lists are kept as passed and never copied, so
 * their contents can still change after construction.
 */
public final class Records {
    /**
     * The constructor is private, so Records cannot be instantiated. It serves only as a holder
     * for static constants, the statusName method and the static nested message classes.
     */
    private Records() {}

    /**
     * A plain long. The bridge has its own number, BRIDGE_VERSION, further down, so the main
     * protocol and the bridge each carry a separate version and either can change without the
     * other.
     */
    public static final long VERSION = 4;
    /**
     * Kept as text, so comparing it with String.compareTo gives the wrong order. For example,
     * "0.1.3".compareTo("0.1.27") is positive, because '3' beats '2' at the fifth character, even
     * though 3 is less than 27. A check against this value has to split on the dots and compare
     * each part as a number.
     */
    public static final String MIN_SERVICE = "0.1.27";
    /**
     * An int holding 262144, which is 256 × 1024, or 2 to the 18th. That is sixteen times
     * MAX_BRIDGE_MESSAGE (16384).
     */
    public static final int MAX_MESSAGE = 262144;

    // Reply statuses

    public static final long STATUS_OK = 0;
    /**
     * The statuses run from STATUS_OK at 0 up to STATUS_NEEDS_FOR at 6 with no gaps, and each is a
     * long. Any other value, negative ones included, is a status that statusName cannot name.
     */
    public static final long STATUS_FAILED = 1;
    public static final long STATUS_MALFORMED = 2;
    public static final long STATUS_UNKNOWN_REQUEST = 3;
    public static final long STATUS_TOO_LARGE = 4;
    public static final long STATUS_NEEDS_WORDS = 5;
    public static final long STATUS_NEEDS_FOR = 6;

    /**
     * Holds the same word that statusName returns for STATUS_FAILED, so text built from it cannot
     * tell an unnamed status apart from status 1. statusName itself never hands back this constant
     * for an unknown status; it returns null instead.
     */
    public static final String UNNAMED_STATUS = "failed";

    /** The word a status stands for, or null for one this client does not know. */
    public static String statusName(long status) {
        // Tests the status against each constant in turn with ==, and the first match wins. For
        // example, statusName(5) fails the tests for 0 to 4 and returns "needs words" on the sixth
        // test, while statusName(7) passes none and falls through to null. The order of the tests
        // does not change any result, because all seven constants differ.
        if (status == STATUS_OK) return "ok";
        if (status == STATUS_FAILED) return "failed";
        if (status == STATUS_MALFORMED) return "malformed";
        if (status == STATUS_UNKNOWN_REQUEST) return "unknown request";
        if (status == STATUS_TOO_LARGE) return "too large";
        if (status == STATUS_NEEDS_WORDS) return "needs words";
        if (status == STATUS_NEEDS_FOR) return "needs for";
        // Reached by every long other than 0 through 6. The caller must handle this null before
        // using the word; string concatenation, for instance, would print it as "null".
        return null;
    }

    // Records carried inside other messages

    public static final class Store extends Typed {
        public final long bytes;
        public final long objects;

        /**
         * Both parameters are longs, so a call with bytes and objects swapped compiles and runs.
         * Arguments must follow the declared order, bytes first, because wireValues sends the
         * fields in that order.
         */
        Store(long bytes, long objects) {
            super(Descs.R_STORE);
            this.bytes = bytes;
            this.objects = objects;
        }

        /**
         * Returns a new array on every call, so a caller may change that array without touching
         * the record. The two longs are boxed to Long as they go into it.
         */
        @Override public Object[] wireValues() { return new Object[]{bytes, objects}; }
    }

    /**
     * The element type of Identity.keys, which is declared List<Key> and so names this class;
     * CallMedia.Key is a separate record that shares only the simple name. addedIn and key are
     * arrays held by reference, and linkKey nests a LinkKey record. recoveryKey is the one boxed
     * number, so it is the one number field that may be null.
     */
    public static final class Key extends Typed {
        public final byte[] addedIn;
        public final byte[] key;
        public final LinkKey linkKey;
        public final String name;
        public final String power;
        public final Long recoveryKey;
        public final boolean thisDevice;

        /**
         * The parameter types are two byte arrays, a LinkKey, two Strings, a Long and a boolean.
         * Swapping addedIn with key, or name with power, still compiles, so callers must keep this
         * order to land each value in its own wire slot.
         */
        Key(byte[] addedIn, byte[] key, LinkKey linkKey, String name, String power, Long recoveryKey,
                boolean thisDevice) {
            super(Descs.R_KEY);
            this.addedIn = addedIn;
            this.key = key;
            this.linkKey = linkKey;
            this.name = name;
            this.power = power;
            this.recoveryKey = recoveryKey;
            this.thisDevice = thisDevice;
        }

        /**
         * Slot 2 holds the LinkKey object itself, not its two values. Slot 5 is null whenever
         * recoveryKey is. Slot 6 always holds a Boolean, because thisDevice is primitive.
         */
        @Override public Object[] wireValues() { return new Object[]{addedIn, key, linkKey, name, power, recoveryKey, thisDevice}; }
    }

    /**
     * An element of Replies.Deleted.files. folder is a primitive boolean and always present, while
     * mine, size and time are boxed and may be null. Unboxing size or time into a long without a
     * null check throws NullPointerException when the value is absent.
     */
    public static final class DeletedFile extends Typed {
        public final String by;
        public final boolean folder;
        public final byte[] id;
        public final Boolean mine;
        public final String name;
        public final Long size;
        public final Long time;

        /**
         * by and name are both Strings, and size and time are both Longs, so swapping either pair
         * compiles. Keep the order by, folder, id, mine, name, size, time, which is also the wire
         * order.
         */
        DeletedFile(String by, boolean folder, byte[] id, Boolean mine, String name, Long size, Long time) {
            super(Descs.R_DELETED_FILE);
            this.by = by;
            this.folder = folder;
            this.id = id;
            this.mine = mine;
            this.name = name;
            this.size = size;
            this.time = time;
        }

        /**
         * Seven slots in field order. For example, new DeletedFile("a", true, id, null, "f", null,
         * 9L) gives {"a", TRUE, id, null, "f", null, 9L}, with the nulls kept in place.
         */
        @Override public Object[] wireValues() { return new Object[]{by, folder, id, mine, name, size, time}; }
    }

    /**
     * Nine values, seven longs and two booleans, all primitive, so no slot of wireValues can ever
     * be null. Program.Store.holds has this type.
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

        /**
         * Parameter types run long, boolean, three longs, boolean, three longs. Any two longs
         * within a run can be swapped without a compile error. local, localBytes and objects, and
         * likewise spaces, unsaved and unsavedBytes, must therefore be passed in exactly this
         * order.
         */
        DataHeld(long bytes, boolean identity, long local, long localBytes, long objects, boolean other, long spaces,
                long unsaved, long unsavedBytes) {
            super(Descs.R_DATA_HELD);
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
         * Nine boxed values in declaration order. For example, DataHeld(10, true, 1, 5, 2, false,
         * 3, 0, 0) yields {10L, TRUE, 1L, 5L, 2L, FALSE, 3L, 0L, 0L}.
         */
        @Override public Object[] wireValues() { return new Object[]{bytes, identity, local, localBytes, objects, other, spaces, unsaved, unsavedBytes}; }
    }

    /**
     * An element of Replies.Approvals.approvals, made of three booleans, four Strings and two byte
     * arrays. The booleans are primitive, so change, revoked and thisDevice are always present,
     * while any of the Strings or arrays may be null.
     */
    public static final class Approval extends Typed {
        public final boolean change;
        public final String covers;
        public final String device;
        public final byte[] id;
        public final String name;
        public final String program;
        public final boolean revoked;
        public final boolean thisDevice;
        public final byte[] space;

        /**
         * covers and device, name and program, and revoked and thisDevice are adjacent pairs of
         * one type, so swapping any pair compiles. Only this parameter order keeps them in their
         * wire slots.
         */
        Approval(boolean change, String covers, String device, byte[] id, String name, String program, boolean revoked,
                boolean thisDevice, byte[] space) {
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

        /**
         * Slots 3 and 8 are the id and space arrays themselves. Changing either array after this
         * call also changes what those slots show.
         */
        @Override public Object[] wireValues() { return new Object[]{change, covers, device, id, name, program, revoked, thisDevice, space}; }
    }

    /** asks is one of the ASKS_ words, role one of the ROLE_ words. */
    public static final class AppQuestion extends Typed {
        /**
         * The constructor stores asks and role as given, without checking them against these five
         * words, so a different string or null ends up in the record unchanged. Because the fields
         * are Strings, compare them with equals, not ==.
         */
        public static final String ASKS_NEW_SPACE = "new-space";
        public static final String ASKS_SHARE = "share";
        public static final String ASKS_SPACE = "space";
        public static final String ROLE_READER = "reader";
        public static final String ROLE_WRITER = "writer";
        public final String asks;
        public final long id;
        public final String name;
        public final String program;
        public final String role;
        public final String what;
        /**
         * AppSpace records held by reference. Replies.AppQuestions.questions is in turn a list of
         * AppQuestion, so such a reply nests two levels of lists: reply to question, and question
         * to space.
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

        /**
         * Seven slots. id is boxed to a Long that is never null. Slot 6 is the spaces list itself,
         * so its AppSpace elements stay as records inside the array.
         */
        @Override public Object[] wireValues() { return new Object[]{asks, id, name, program, role, what, spaces}; }
    }

    /**
     * An element of Replies.AppOffers.offers. All five fields are references, four Strings and one
     * byte array, so any field, and therefore any slot of wireValues, may be null.
     */
    public static final class AppOffer extends Typed {
        public final String application;
        public final String from;
        public final String name;
        public final String sentence;
        public final byte[] space;

        /**
         * application, from, name and sentence are four String parameters in a row, so any two
         * swapped still compile. Only this order puts each one in its own wire slot.
         */
        AppOffer(String application, String from, String name, String sentence, byte[] space) {
            super(Descs.R_APP_OFFER);
            this.application = application;
            this.from = from;
            this.name = name;
            this.sentence = sentence;
            this.space = space;
        }

        /**
         * Five slots. space is the last one and is the caller's array, not a copy.
         */
        @Override public Object[] wireValues() { return new Object[]{application, from, name, sentence, space}; }
    }

    /**
     * Held as Entry.weigh and as Replies.InspectEntry.weigh. Six of the eight fields are primitive
     * longs; fields and signature are boxed Longs that may be null, and ops is a list of WeighedOp
     * records.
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
         * final on the parameters only stops them being reassigned inside the constructor. It does
         * not copy ops, which remains the caller's list.
         */
        Weight(final long aead, final long ciphertext, final Long fields,
               final long header, final List<WeighedOp> ops, final long sealed,
               final Long signature, final long wraps) {
            super(Descs.R_WEIGHT);
            this.aead = aead;
            this.ciphertext = ciphertext;
            this.fields = fields;
            this.header = header;
            this.ops = ops;
            this.sealed = sealed;
            this.signature = signature;
            this.wraps = wraps;
        }

        @Override
        public Object[] wireValues() {
            // Eight slots in declaration order. Slots 2 and 6 may be null, slot 4 is the ops list,
            // and the six primitive longs are boxed.
            return new Object[] { this.aead, this.ciphertext, this.fields,
                this.header, this.ops, this.sealed, this.signature, this.wraps };
        }
    }

	/**
	 * Two longs, never null, held as Replies.InspectSpace.stats; new Stats(4, 1).wireValues()
	 * returns {4L, 1L}. appended comes first.
	 */
	public static final class Stats extends Typed {
		public final long appended;
		public final long recomputed;

		Stats(long appended, long recomputed) {
			super(Descs.R_STATS);
			this.appended = appended;
			this.recomputed = recomputed;
		}

		@Override public Object[] wireValues() {return new Object[]{appended, recomputed};}
	}

	/**
	 * An element of Replies.InspectSpace.members. role is a long here, while Member.role is a
	 * String, so role values do not carry across between the two records without a conversion.
	 */
	public static final class SpaceMember extends Typed {
		public final byte[] addedBy;
		public final byte[] identity;
		public final boolean left;
		public final boolean logHeld;
		public final String name;
		public final byte[] reachNode;
		public final long role;

		/**
		 * left and logHeld are adjacent booleans, and addedBy and identity are adjacent arrays, so
		 * swapping either pair compiles. reachNode, another array, comes after name.
		 */
		SpaceMember(byte[] addedBy, byte[] identity, boolean left, boolean logHeld, String name, byte[] reachNode, long role) {
			super(Descs.R_SPACE_MEMBER);
			this.addedBy = addedBy;
			this.identity = identity;
			this.left = left;
			this.logHeld = logHeld;
			this.name = name;
			this.reachNode = reachNode;
			this.role = role;
		}

		/**
		 * Seven slots. Three are arrays shared with the record, and name may be null. left,
		 * logHeld and role are boxed and never null.
		 */
		@Override public Object[] wireValues() {return new Object[]{addedBy, identity, left, logHeld, name, reachNode, role};}
	}

	/**
	 * An element of Replies.InspectEntry.signatures, pairing a key array with a signature array.
	 * Both arrays are kept by reference, and comparing them by content needs Arrays.equals,
	 * because equals on an array compares identity.
	 */
	public static final class Signature extends Typed {
		public final byte[] key;
		public final byte[] signature;

		Signature(byte[] key, byte[] signature) {
			super(Descs.R_SIGNATURE);
			this.key = key;
			this.signature = signature;
		}

		@Override public Object[] wireValues() {return new Object[]{key, signature};}
	}

	/**
	 * Held as Replies.InspectSpace.root. children is a primitive long and id is a byte array. new
	 * Root(2, id).wireValues() gives {2L, id}.
	 */
	public static final class Root extends Typed {
		public final long children;
		public final byte[] id;

		Root(long children, byte[] id) {
			super(Descs.R_ROOT);
			this.children = children;
			this.id = id;
		}

		@Override public Object[] wireValues() {return new Object[]{children, id};}
	}

	/**
	 * An element of Replies.InspectSpace.reach. fields is a list of NodeField records; each of
	 * those holds a list of NodeValue records, and each of those holds a Value. One ReachNode can
	 * therefore carry three levels of nested records below it.
	 */
	public static final class ReachNode extends Typed {
		public final long bytes;
		public final List<NodeField> fields;
		public final byte[] id;
		public final byte[] identity;

		/**
		 * bytes is the one primitive. The list and both arrays may be null and are kept exactly as
		 * passed.
		 */
		ReachNode(long bytes, List<NodeField> fields, byte[] id, byte[] identity) {
			super(Descs.R_REACH_NODE);
			this.bytes = bytes;
			this.fields = fields;
			this.id = id;
			this.identity = identity;
		}

		@Override public Object[] wireValues() {return new Object[]{bytes, fields, id, identity};}
	}

	/**
	 * An element of IdentityEntry.ops and Replies.InspectEntry.ops. op is a Value, which can
	 * itself nest further Values, and kind is a Kind. index and reach are boxed and may be null,
	 * while bytes is always set.
	 */
	public static final class Op extends Typed {
		public final long bytes;
		public final byte[] creates;
		public final Long index;
		public final Kind kind;
		public final Value op;
		public final Boolean reach;

		/**
		 * bytes and index are a long and a Long, which can be exchanged through boxing, so
		 * swapping them compiles. Every other parameter has its own type, so other misplaced
		 * arguments fail to compile.
		 */
		Op(long bytes, byte[] creates, Long index, Kind kind, Value op, Boolean reach) {
			super(Descs.R_OP);
			this.bytes = bytes;
			this.creates = creates;
			this.index = index;
			this.kind = kind;
			this.op = op;
			this.reach = reach;
		}

		/**
		 * Six slots. Slot 4 holds the Value object rather than its fields, and slots 2 and 5 are
		 * null whenever index or reach is.
		 */
		@Override public Object[] wireValues() {return new Object[]{bytes, creates, index, kind, op, reach};}
	}

	/**
	 * An element of Replies.InspectNode.history. accepted and valid are primitive booleans, and
	 * bytes and index are primitive longs, so these four are always present. op and time are boxed
	 * and may be null.
	 */
	public static final class NodeHistory extends Typed {
		public final boolean accepted;
		public final byte[] author;
		public final long bytes;
		public final byte[] entry;
		public final long index;
		public final Long op;
		public final Long time;
		public final boolean valid;

		/**
		 * The two primitive booleans open and close the list, and the entry array separates bytes
		 * from index. op and time are adjacent Longs and can be swapped without a compile error.
		 */
		NodeHistory(boolean accepted, byte[] author, long bytes, byte[] entry, long index, Long op, Long time, boolean valid) {
			super(Descs.R_NODE_HISTORY);
			this.accepted = accepted;
			this.author = author;
			this.bytes = bytes;
			this.entry = entry;
			this.index = index;
			this.op = op;
			this.time = time;
			this.valid = valid;
		}

		/**
		 * Eight slots. Slots 5 and 6 are null when op or time is, and slots 1 and 3 when an array
		 * is. The four primitives always yield boxed values.
		 */
		@Override public Object[] wireValues() {return new Object[]{accepted, author, bytes, entry, index, op, time, valid};}
	}

  /**
   * A conflict flag, a long k and a list of NodeValue records. Held in ReachNode.fields and in
   * Replies.InspectNode.values.
   */
  public static final class NodeField extends Typed {
    public final boolean conflict;
    public final long k;
    public final List<NodeValue> values;
    NodeField(boolean conflict, long k, List<NodeValue> values) {
      super(Descs.R_NODE_FIELD);
      // All three assignments share one line. The values list is kept, not copied, so a caller
      // that adds to it afterwards changes what wireValues reports.
      this.conflict = conflict; this.k = k; this.values = values;
    }
    @Override
    public Object[] wireValues() { return new Object[]{ conflict, k, values }; }
  }

    /**
     * The element type of Replies.Host.hosts, Replies.HostOff.hosts and
     * Replies.RecoverySheet.hosts. Those replies spell it Records.Host because, inside Replies,
     * the simple name Host means Replies.Host. addresses is a list of Strings held by reference.
     */
    public static final class Host extends Typed {
        public final List<String> addresses;
        public final String name;
        public final byte[] key;

        Host(List<String> addresses, String name, byte[] key) {
            super(Descs.R_HOST);
            this.addresses = addresses;
            this.name = name;
            this.key = key;
        }

        @Override
        public Object[] wireValues() {
            // Three slots in the order addresses, name, key. The list and the array go out as the
            // same objects the record holds.
            return new Object[]{addresses, name, key};
        }
    }

    /**
     * An element of the lostDevices lists in Replies.RecoverFinish, Replies.RecoverLostAt and
     * Replies.Recover. setAside is a boxed Long and may be null; key and name are references.
     */
    public static final class LostDevice extends Typed {
        public final byte[] key;
        public final String name;
        public final Long setAside;

        LostDevice(byte[] key, String name, Long setAside) {
            super(Descs.R_LOST_DEVICE);
            this.key = key;
            this.name = name;
            this.setAside = setAside;
        }

        @Override
        public Object[] wireValues() {
            return new Object[]{key, name, setAside};
        }
    }

    /**
     * The element type of the noLongerNeeded list carried by the Guarding, GuardingConfirm,
     * GuardingEndorse, GuardingNever and GuardingConfirmChange replies. atMs is a primitive long,
     * so it is always present.
     */
    public static final class NoLongerNeeded extends Typed {
        public final long atMs;
        public final byte[] id;
        public final String name;
        public final String text;

        /**
         * name and text are adjacent Strings and can be swapped without a compile error. atMs, a
         * long, comes first and id second.
         */
        NoLongerNeeded(long atMs, byte[] id, String name, String text) {
            super(Descs.R_NO_LONGER_NEEDED);
            this.atMs = atMs;
            this.id = id;
            this.name = name;
            this.text = text;
        }

        @Override
        public Object[] wireValues() {
            return new Object[]{atMs, id, name, text};
        }
    }

    /**
     * Two primitive longs, held as OldVersions.onlyHere and as Replies.FreeSpace.onlyHere. new
     * OnlyHere(4096, 2).wireValues() gives {4096L, 2L}.
     */
    public static final class OnlyHere extends Typed {
        public final long bytes;
        public final long files;

        OnlyHere(long bytes, long files) {
            super(Descs.R_ONLY_HERE);
            this.bytes = bytes;
            this.files = files;
        }

        @Override
        public Object[] wireValues() {
            return new Object[]{bytes, files};
        }
    }

    /**
     * A key array and a name String. The element type of Replies.RecoverFinish.pairAgain and
     * Replies.Recover.pairAgain.
     */
    public static final class PairAgain extends Typed {
        public final byte[] key;
        public final String name;

        PairAgain(byte[] key, String name) {
            super(Descs.R_PAIR_AGAIN);
            this.key = key;
            this.name = name;
        }

        @Override
        public Object[] wireValues() {
            return new Object[]{key, name};
        }
    }

    /**
     * An element of Replies.KeepWork.setAside. entry and space are adjacent byte arrays, so they
     * can be swapped without a compile error, and timeMs is a boxed Long that may be null.
     * Space.setAside and LostDevice.setAside are number fields of other records, not instances of
     * this class.
     */
    public static final class SetAside extends Typed {
        public final byte[] entry;
        public final byte[] space;
        public final Long timeMs;

        SetAside(byte[] entry, byte[] space, Long timeMs) {
            super(Descs.R_SET_ASIDE);
            this.entry = entry;
            this.space = space;
            this.timeMs = timeMs;
        }

        @Override
        public Object[] wireValues() {
            return new Object[]{entry, space, timeMs};
        }
    }

    /**
     * An element of Replies.Groups.rejoin. new Rejoin(g, 3, "Team").wireValues() gives {g, 3L,
     * "Team"}, where g is the same array the record holds.
     */
    public static final class Rejoin extends Typed {
        public final byte[] group;
        public final long members;
        public final String name;

        Rejoin(byte[] group, long members, String name) {
            super(Descs.R_REJOIN);
            this.group = group;
            this.members = members;
            this.name = name;
        }

        @Override
        public Object[] wireValues() {
            return new Object[] { group, members, name };
        }
    }

    /**
     * An element of Replies.Groups.offers. reach nests a GroupReach and lastCall a CallEnded, both
     * of which may be null, and forCall is a boxed Boolean. Group has fields of these same three
     * types and names, and Call has reach and forCall.
     */
    public static final class Offer extends Typed {
        public final String from;
        public final byte[] group;
        public final long members;
        public final String name;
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
            // Seven slots. Slots 4 and 6 are the nested records themselves, and slot 5 holds
            // forCall as given, null included.
            return new Object[] { from, group, members, name, reach, forCall, lastCall };
        }
    }

    /** How far a group can be reached. */
    public static final class GroupReach extends Typed {
        /**
         * Three lists of Strings and five primitive booleans. Offer, Group and Call hold this
         * record. Replies.GroupReach is a different class with three nullable Booleans, and inside
         * Replies the simple name GroupReach refers to that one.
         */
        public final List<String> added;
        public final boolean ask;
        public final boolean saidNo;
        public final boolean set;
        public final boolean shared;
        public final boolean waiting;
        public final List<String> what;
        public final List<String> who;

        /**
         * ask, saidNo, set, shared and waiting are five booleans in a row, and what and who are
         * two lists in a row. Any of them swapped still compiles, so this argument order is the
         * only guard on the wire order.
         */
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
            // Eight slots. The five booleans are boxed and never null, while each of the three
            // list slots holds the list object that was passed in, or null.
            return new Object[]{added, ask, saidNo, set, shared, waiting, what, who};
        }
    }

    /** One recorded state of a divergent entry. */
    public static final class Version extends Typed {
        /**
         * All seven fields are boxed numbers, flags or Strings, so every one may be null, and
         * wireValues can return an array of nothing but nulls. Held in Conflict.versions and
         * Replies.History.versions. Unboxing size into a long without a null check throws
         * NullPointerException when the value is absent.
         */
        public final Boolean current;
        public final String device;
        public final Boolean here;
        public final Long size;
        public final Long time;
        public final Long version;
        public final String by;

        /**
         * current and here are Booleans split by the String device, and size, time and version are
         * three Longs in a row. Swaps among these compile.
         */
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
            return new Object[]{current, device, here, size, time, version, by};
        }
    }

    /** One conflicting entry and its versions. */
    public static final class Conflict extends Typed {
        /**
         * An element of Replies.Conflicts.conflicts. deleteConflict is the one primitive field.
         * copies is a list of Strings and versions a list of Version records, and any field of
         * those records may be null.
         */
        public final List<String> copies;
        public final boolean deleteConflict;
        public final String path;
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

    /**
     * An element of Replies.Files.files. Only java.util.List is imported, so the name File, here
     * and in Replies, always means this record rather than java.io.File. category and mine are
     * nullable Booleans; size, time and versions are nullable Longs; folder is a primitive
     * boolean.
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

        /**
         * size, time and versions are three Longs in a row, and who and group are two arrays at
         * the end, so swaps within either run compile. category and mine, both Boolean, are
         * separated by folder.
         */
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
            return new Object[] { addedBy, category, folder, mine, name, size, time, versions, who, group };
        }
    }

    /**
     * Two String-and-array pairs, a with aId and b with bId; an element of
     * Replies.GroupLeaving.relayedFor. a and b have the same type, as do aId and bId, so passing
     * the pairs in the wrong order compiles.
     */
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
            return new Object[] { a, aId, b, bId };
        }
    }

    /**
     * Held as Replies.Files.place. The constructor does not test kind against the KIND_ words. who
     * and group are arrays kept by reference.
     */
    public static final class Place extends Typed {
        /**
         * The words category, mine and shared. TreeItem and Space declare KIND_ constants of their
         * own with other words, so these are reached as Place.KIND_ and compared with equals.
         */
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
     * An element of the lastLook, nearbyTries and sessions lists in Replies.ContactStatus. at is a
     * primitive long. ok is a boxed Boolean, so a step can carry true, false or null.
     */
    public static final class Step extends Typed {
        public final long at;
        public final Boolean ok;
        public final String text;

        Step(final long at, final Boolean ok, final String text) {
            super(Descs.R_STEP);
            this.at = at;
            this.ok = ok;
            this.text = text;
        }

        @Override
        public Object[] wireValues() {
            return new Object[] { this.at, this.ok, this.text };
        }
    }

    /**
     * Held as Replies.ContactStatus.router and Replies.Status.router. Both spell it Records.Router
     * because Replies declares its own Router, with the same nine fields and a different
     * descriptor. network nests a Records.Network, and secondsLeft is a nullable Long.
     */
    public static final class Router extends Typed {
        public final String error;
        public final boolean everywhere;
        public final String external;
        public final List<String> named;
        public final Network network;
        public final boolean on;
        public final String protocol;
        public final Long secondsLeft;
        public final boolean thisDevice;

        /**
         * error and external are Strings separated by everywhere. everywhere, on and thisDevice
         * are booleans spread through the list, and protocol follows on. Keep the declared order,
         * which is also the wire order.
         */
        Router(final String error, final boolean everywhere,
               final String external, final List<String> named, final Network network,
               final boolean on,
               final String protocol, final Long secondsLeft,
               final boolean thisDevice) {
            super(Descs.R_ROUTER);
            this.error = error;
            this.everywhere = everywhere;
            this.external = external;
            this.named = named;
            this.network = network;
            this.on = on;
            this.protocol = protocol;
            this.secondsLeft = secondsLeft;
            this.thisDevice = thisDevice;
        }

        @Override
        public Object[] wireValues() {
            // Nine slots. Slot 4 is the nested Network record itself, and slot 7 is null when
            // secondsLeft is.
            return new Object[] { this.error, this.everywhere, this.external,
                this.named, this.network,
                this.on, this.protocol, this.secondsLeft, this.thisDevice };
        }
    }

    /**
     * An element of the theirReach and yourReach lists in Replies.ContactStatus. endpoints is a
     * list of Endpoint records. session and thisDevice are adjacent primitive booleans, and device
     * and host are byte arrays separated by that list.
     */
    public static final class ReachSeen extends Typed {
        public final byte[] device;
        public final List<Endpoint> endpoints;
        public final byte[] host;
        public final boolean session;
        public final boolean thisDevice;

        ReachSeen(final byte[] device, final List<Endpoint> endpoints,
                  final byte[] host, final boolean session,
                  final boolean thisDevice) {
            super(Descs.R_REACH_SEEN);
            this.device = device;
            this.endpoints = endpoints;
            this.host = host;
            this.session = session;
            this.thisDevice = thisDevice;
        }

        @Override
        public Object[] wireValues() {
            return new Object[] { this.device, this.endpoints, this.host,
                this.session, this.thisDevice };
        }
    }

    /**
     * Two booleans, held as Replies.ContactStatus.nearby. new Nearby(true, false).wireValues()
     * gives {TRUE, FALSE}. Passing the two swapped compiles but sends each value in the other's
     * slot.
     */
    public static final class Nearby extends Typed {
        public final boolean theyGiveSecret;
        public final boolean youGiveSecret;

        Nearby(final boolean theyGiveSecret, final boolean youGiveSecret) {
            super(Descs.R_NEARBY);
            this.theyGiveSecret = theyGiveSecret;
            this.youGiveSecret = youGiveSecret;
        }

        @Override
        public Object[] wireValues() {
            return new Object[] { this.theyGiveSecret, this.youGiveSecret };
        }
    }

    /**
     * The element type of Replies.Contact.reach, which is a list of these rather than a
     * GroupReach. what is a list of Strings held by reference.
     */
    public static final class GroupShown extends Typed {
        public final byte[] group;
        public final String name;
        public final List<String> what;

        GroupShown(final byte[] group, final String name, final List<String> what) {
            super(Descs.R_GROUP_SHOWN);
            this.group = group;
            this.name = name;
            this.what = what;
        }

        @Override
        public Object[] wireValues() {
            return new Object[] { this.group, this.name, this.what };
        }
    }

    /**
     * Held as Replies.Status.conditions. pluggedIn is a nullable Boolean, while helps and metered
     * are primitive. Replies.Conditions repeats these three fields under its own descriptor; the
     * two are unrelated classes, so values move between them field by field, not by a cast.
     */
    public static final class Conditions extends Typed {
        public final boolean helps;
        public final boolean metered;
        public final Boolean pluggedIn;

        Conditions(final boolean helps, final boolean metered,
                   final Boolean pluggedIn) {
            super(Descs.R_CONDITIONS);
            this.helps = helps;
            this.metered = metered;
            this.pluggedIn = pluggedIn;
        }

        @Override
        public Object[] wireValues() {
            return new Object[] { this.helps, this.metered, this.pluggedIn };
        }
    }

    /**
     * An element of Weight.ops. kind and op are both Kind and sit side by side, so passing them
     * swapped compiles. reach is a nullable Boolean.
     */
    public static final class WeighedOp extends Typed {
        public final long bytes;
        public final Kind kind;
        public final Kind op;
        public final Boolean reach;

        WeighedOp(final long bytes, final Kind kind, final Kind op,
                  final Boolean reach) {
            super(Descs.R_WEIGHED_OP);
            this.bytes = bytes;
            this.kind = kind;
            this.op = op;
            this.reach = reach;
        }

        @Override
        public Object[] wireValues() {
            return new Object[] { this.bytes, this.kind, this.op, this.reach };
        }
    }

    /** A voice in a live call. */
    public static final class Voice extends Typed {
        /**
         * An element of Call.voices. contact, you and camera are primitive booleans and always
         * set. identity and voice are byte arrays kept by reference, and name and picture are
         * Strings.
         */
        public final boolean contact;
        public final byte[] identity;
        public final String name;
        public final String picture;
        public final byte[] voice;
        public final boolean you;
        public final boolean camera;

        /**
         * name and picture are adjacent Strings, and you and camera are adjacent booleans; either
         * pair swapped still compiles.
         */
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
            return new Object[]{contact, identity, name, picture, voice, you, camera};
        }
    }

  /**
   * Held as Router.network, Replies.Router.network and Replies.Status.network. Inside Replies each
   * is spelled Records.Network, because there the simple name means Replies.Network, a reply with
   * the same seven fields and a different descriptor. answered is the only boxed field.
   */
  public static final class Network extends Typed {
    public final Boolean answered;
    public final boolean ask;
    public final boolean known;
    public final boolean mine;
    public final String name;
    public final String router;
    public final boolean routers;
    Network(Boolean answered, boolean ask, boolean known, boolean mine, String name,
            String router, boolean routers) {
      super(Descs.R_NETWORK);
      // ask, known and mine are three booleans in a row, and any swap among them compiles. name
      // and router are the two Strings.
      this.answered = answered; this.ask = ask; this.known = known; this.mine = mine;
      this.name = name; this.router = router; this.routers = routers;
    }
    @Override
    public Object[] wireValues() {
      return new Object[]{ answered, ask, known, mine, name, router, routers };
    }
  }

    /**
     * An element of ReachSeen.endpoints. local and tried are adjacent primitive booleans. endpoint
     * and whyNot are Strings and may be null.
     */
    public static final class Endpoint extends Typed {
        public final String endpoint;
        public final boolean local;
        public final boolean tried;
        public final String whyNot;

        /**
         * The super call shares the constructor's first line. It still runs before any field
         * assignment, which Java requires of an explicit super call.
         */
        Endpoint(String endpoint, boolean local, boolean tried, String whyNot) { super(Descs.R_ENDPOINT);
            this.endpoint = endpoint;
            this.local = local;
            this.tried = tried;
            this.whyNot = whyNot;
        }
        @Override public Object[] wireValues() { return new Object[] { endpoint, local, tried, whyNot }; }
    }

  /**
   * A long k paired with a Value; the element type of Value.fields. Because that Value can hold
   * fields of its own, a ValueField can lead to nesting of any depth.
   */
  public static final class ValueField extends Typed {
    public final long k;
    public final Value v;
    ValueField(long k, Value v) {
      super(Descs.R_VALUE_FIELD);
      this.k = k; this.v = v;
    }
    @Override
    public Object[] wireValues() { return new Object[]{ k, v }; }
  }

  /**
   * A recursive record: inner is one Value, items is a list of Values, and fields is a list of
   * ValueField, each wrapping another Value. All twelve fields are references, so any slot of
   * wireValues may be null. Op.op, NodeValue.v, IdentityEntry.header and several Replies fields
   * hold Values.
   */
  public static final class Value extends Typed {
    /**
     * Eight words, bytes through text, declared in alphabetical order. The constructor accepts t
     * as any String and does not check it against these.
     */
    public static final String T_BYTES = "bytes";
    public static final String T_CLEARED = "cleared";
    public static final String T_DEEP = "deep";
    public static final String T_INT = "int";
    public static final String T_LIST = "list";
    public static final String T_RECORD = "record";
    public static final String T_SECRET = "secret";
    public static final String T_TEXT = "text";
    public final Boolean cut;
    public final List<ValueField> fields;
    public final byte[] data;
    public final Value inner;
    public final List<Value> items;
    public final Long len;
    public final Long n;
    public final Shape shape;
    public final String t;
    public final Scalar v;
    public final String what;
    public final String withheld;
    /**
     * len and n are adjacent Longs, and what and withheld are adjacent Strings, with t a third
     * String two places earlier. Swaps within those groups compile, so the declared order must be
     * followed.
     */
    Value(Boolean cut, List<ValueField> fields, byte[] data, Value inner, List<Value> items,
          Long len, Long n, Shape shape, String t, Scalar v, String what, String withheld) {
      super(Descs.R_VALUE);
      this.cut = cut; this.fields = fields; this.data = data; this.inner = inner; this.items = items;
      this.len = len; this.n = n; this.shape = shape; this.t = t; this.v = v; this.what = what;
      this.withheld = withheld;
    }
    @Override
    public Object[] wireValues() {
      // Twelve slots in declaration order. Slots 1, 3 and 4 hold the nested list, the Value and
      // the other list themselves, so a walk over the array reaches deeper Values through them.
      return new Object[]{ cut, fields, data, inner, items, len, n, shape, t, v, what, withheld };
    }
  }

  /**
   * An element of Replies.DebugTree.unshown: a name String and a node array. new UnshownNode("n",
   * id).wireValues() gives {"n", id}.
   */
  public static final class UnshownNode extends Typed {
    public final String name;
    public final byte[] node;
    UnshownNode(String name, byte[] node) {
      super(Descs.R_UNSHOWN_NODE);
      this.name = name; this.node = node;
    }
    @Override
    public Object[] wireValues() { return new Object[]{ name, node }; }
  }

    /** Why something could not be read, and when it is tried again. */
    public static final class Unreadable extends Typed {
        /**
         * Held as Device.unreadable and ContactsDevice.unreadable; Contact.unreadable, by
         * contrast, is a plain String. retryInS, since and theirs are primitive and always
         * present, while reason, says and version are Strings that may be null.
         */
        public final String reason;
        public final long retryInS;
        public final String says;
        public final long since;
        public final boolean theirs;
        public final String version;

        /**
         * retryInS and since are both longs, so passing them swapped compiles. The three Strings
         * are kept apart by those longs.
         */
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

  /**
   * An element of Replies.DebugTree.items. Four KIND_ words are declared, but kind is stored
   * unchecked. dirty is a boolean here, while StuckItem.dirty is a String.
   */
  public static final class TreeItem extends Typed {
    public static final String KIND_CONFLICT = "conflict";
    public static final String KIND_DIR = "dir";
    public static final String KIND_FILE = "file";
    public static final String KIND_LINK = "link";
    public final boolean dirty;
    public final long ino;
    public final String kind;
    public final boolean local;
    public final byte[] node;
    public final String path;
    public final long size;
    /**
     * ino and size are both longs, and dirty and local are both booleans, so swapping within
     * either pair compiles.
     */
    TreeItem(boolean dirty, long ino, String kind, boolean local, byte[] node, String path, long size) {
      super(Descs.R_TREE_ITEM);
      this.dirty = dirty; this.ino = ino; this.kind = kind; this.local = local; this.node = node;
      this.path = path; this.size = size;
    }
    @Override
    public Object[] wireValues() {
      return new Object[]{ dirty, ino, kind, local, node, path, size };
    }
  }

  /**
   * Held as Replies.Inspect.device: a key array, a linkX25519 array and a name. The two arrays are
   * adjacent and can be swapped without a compile error.
   */
  public static final class ThisDevice extends Typed {
    public final byte[] key;
    public final byte[] linkX25519;
    public final String name;
    ThisDevice(byte[] key, byte[] linkX25519, String name) {
      super(Descs.R_THIS_DEVICE);
      this.key = key; this.linkX25519 = linkX25519; this.name = name;
    }
    @Override
    public Object[] wireValues() { return new Object[]{ key, linkX25519, name }; }
  }

  /**
   * Two Strings, id and space, whereas most ids and spaces in these records are byte arrays.
   * Passing them in the wrong order compiles.
   */
  public static final class Succession extends Typed {
    public final String id;
    public final String space;
    Succession(String id, String space) {
      super(Descs.R_SUCCESSION);
      this.id = id; this.space = space;
    }
    @Override
    public Object[] wireValues() { return new Object[]{ id, space }; }
  }

  /**
   * An element of Replies.DebugTree.stuck. dirty and kind are Strings in a row, path is a third
   * String, opens is a long and staged a boolean.
   */
  public static final class StuckItem extends Typed {
    public final String dirty;
    public final String kind;
    public final long opens;
    public final String path;
    public final boolean staged;
    StuckItem(String dirty, String kind, long opens, String path, boolean staged) {
      super(Descs.R_STUCK_ITEM);
      this.dirty = dirty; this.kind = kind; this.opens = opens; this.path = path; this.staged = staged;
    }
    @Override
    public Object[] wireValues() {
      return new Object[]{ dirty, kind, opens, path, staged };
    }
  }

    /**
     * Held as Epoch.startedBy. author and entry are adjacent arrays, and time is a nullable Long.
     */
    public static final class StartedBy extends Typed {
        public final byte[] author;
        public final byte[] entry;
        public final Long time;

        StartedBy(byte[] author, byte[] entry, Long time) { super(Descs.R_STARTED_BY);
            this.author = author;
            this.entry = entry;
            this.time = time;
        }
        @Override public Object[] wireValues() { return new Object[] { author, entry, time }; }
    }

  /**
   * Two longs, held as Redial.sparing. new Sparing(30, 5).wireValues() gives {30L, 5L}, with nextS
   * first.
   */
  public static final class Sparing extends Typed {
    public final long nextS;
    public final long waitS;
    Sparing(long nextS, long waitS) {
      super(Descs.R_SPARING);
      this.nextS = nextS; this.waitS = waitS;
    }
    @Override
    public Object[] wireValues() { return new Object[]{ nextS, waitS }; }
  }

  /**
   * An element of Replies.SpaceUsage.spaces, which spells it Records.SpaceUsage because the reply
   * shares the simple name. historyDays is the one nullable number, and full is a primitive
   * boolean.
   */
  public static final class SpaceUsage extends Typed {
    /**
     * The constructor keeps retention as passed, without testing it against these four words.
     * "history" is a prefix of "history-days", so a startsWith test cannot tell the two apart,
     * while equals can.
     */
    public static final String RETENTION_FULL = "full";
    public static final String RETENTION_HISTORY = "history";
    public static final String RETENTION_HISTORY_DAYS = "history-days";
    public static final String RETENTION_ON_DEMAND = "on-demand";
    public final boolean full;
    public final long historyBytes;
    public final Long historyDays;
    public final long liveBytes;
    public final long logBytes;
    public final String name;
    public final String retention;
    public final byte[] space;
    /**
     * historyBytes, liveBytes and logBytes are longs, the last two adjacent. historyDays is a Long
     * next to historyBytes, and a long argument in its place also compiles through boxing.
     */
    SpaceUsage(boolean full, long historyBytes, Long historyDays, long liveBytes, long logBytes, String name,
               String retention, byte[] space) {
      super(Descs.R_SPACE_USAGE);
      this.full = full; this.historyBytes = historyBytes; this.historyDays = historyDays; this.liveBytes = liveBytes;
      this.logBytes = logBytes; this.name = name; this.retention = retention; this.space = space;
    }
    @Override
    public Object[] wireValues() {
      return new Object[]{ full, historyBytes, historyDays, liveBytes, logBytes, name, retention, space };
    }
  }

  /**
   * An element of Replies.Inspect.spaces, with sixteen fields. entries, epochs, members, myRole,
   * nodes and valid are nullable Longs; bytes, pending and sealed are primitive longs.
   * Replies.InspectSpace repeats many of these names, but some with other types.
   */
  public static final class SpaceHeld extends Typed {
    public final boolean account;
    public final long bytes;
    public final Long entries;
    public final Long epochs;
    public final boolean files;
    public final byte[] id;
    public final String label;
    public final Long members;
    public final Long myRole;
    public final Long nodes;
    public final boolean opened;
    public final long pending;
    public final Kind profile;
    public final long sealed;
    public final byte[] successor;
    public final Long valid;
    /**
     * members, myRole and nodes are three Longs in a row, and entries and epochs two more, so the
     * compiler catches none of those swaps. A long argument also fits any Long parameter through
     * boxing.
     */
    SpaceHeld(boolean account, long bytes, Long entries, Long epochs, boolean files, byte[] id, String label,
              Long members, Long myRole, Long nodes, boolean opened, long pending, Kind profile, long sealed,
              byte[] successor, Long valid) {
      super(Descs.R_SPACE_HELD);
      this.account = account; this.bytes = bytes; this.entries = entries; this.epochs = epochs;
      this.files = files; this.id = id; this.label = label; this.members = members;
      this.myRole = myRole; this.nodes = nodes; this.opened = opened; this.pending = pending;
      this.profile = profile; this.sealed = sealed; this.successor = successor; this.valid = valid;
    }
    @Override
    public Object[] wireValues() {
      return new Object[]{ account, bytes, entries, epochs, files, id, label, members, myRole, nodes, opened,
                           pending, profile, sealed, successor, valid };
    }
  }

  /**
   * An element of Replies.Status.spaces. Four KIND_ words are declared, and kind is stored
   * unchecked. entries, setAside and valid are primitive longs, so unlike the counts in SpaceHeld
   * none of them can be null.
   */
  public static final class Space extends Typed {
    public static final String KIND_ACCOUNT = "account";
    public static final String KIND_ARRIVING = "arriving";
    public static final String KIND_FILES = "files";
    public static final String KIND_OTHER = "other";
    public final long entries;
    public final byte[] id;
    public final String kind;
    public final long setAside;
    public final long valid;
    Space(long entries, byte[] id, String kind, long setAside, long valid) {
      super(Descs.R_SPACE);
      this.entries = entries; this.id = id; this.kind = kind; this.setAside = setAside; this.valid = valid;
    }
    @Override
    public Object[] wireValues() { return new Object[]{ entries, id, kind, setAside, valid }; }
  }

  /**
   * Held as Value.shape. The two IS_ words contain a space, as in "blob reference", and is is
   * stored as any String. here is a nullable Boolean, and levels and size are nullable Longs.
   */
  public static final class Shape extends Typed {
    public static final String IS_BLOB_REFERENCE = "blob reference";
    public static final String IS_EPOCH_KEY = "epoch key";
    public final Boolean here;
    public final byte[] id;
    public final String is;
    public final Long levels;
    public final Long size;
    Shape(Boolean here, byte[] id, String is, Long levels, Long size) {
      super(Descs.R_SHAPE);
      this.here = here; this.id = id; this.is = is; this.levels = levels; this.size = size;
    }
    @Override
    public Object[] wireValues() { return new Object[]{ here, id, is, levels, size }; }
  }

    /**
     * Three Strings, from, name and to; the element type of GroupChange.roles and
     * KeptChange.roles. Because all three share one type, any argument order compiles, so from and
     * to in particular must not be swapped.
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
   * Held as Replies.Status.redial. alone and helps are adjacent booleans, and sparing nests a
   * Sparing record that may be null.
   */
  public static final class Redial extends Typed {
    public final boolean alone;
    public final boolean helps;
    public final Sparing sparing;
    Redial(boolean alone, boolean helps, Sparing sparing) {
      super(Descs.R_REDIAL);
      this.alone = alone; this.helps = helps; this.sparing = sparing;
    }
    @Override
    public Object[] wireValues() { return new Object[]{ alone, helps, sparing }; }
  }

  /**
   * An element of Guarded.recoveries and Replies.Guardians.recoveries. confirmed and endorsed are
   * primitive longs and inEffect and objected primitive booleans, so these are always set.
   * confirmFromMs, confirmedByMe, endorsedByMe, keepsKeys and pending are boxed and may be null.
   */
  public static final class Recovery extends Typed {
    public final String caution;
    public final Long confirmFromMs;
    public final long confirmed;
    public final Boolean confirmedByMe;
    public final long endorsed;
    public final Boolean endorsedByMe;
    public final String fingerprint;
    public final byte[] id;
    public final boolean inEffect;
    public final Boolean keepsKeys;
    public final boolean objected;
    public final Boolean pending;
    /**
     * Each count comes right before its ByMe flag: confirmed then confirmedByMe, endorsed then
     * endorsedByMe. confirmFromMs, a Long, sits next to confirmed, a long, so boxing lets that
     * pair swap and still compile.
     */
    Recovery(String caution, Long confirmFromMs, long confirmed, Boolean confirmedByMe, long endorsed,
             Boolean endorsedByMe, String fingerprint, byte[] id, boolean inEffect, Boolean keepsKeys,
             boolean objected, Boolean pending) {
      super(Descs.R_RECOVERY);
      this.caution = caution; this.confirmFromMs = confirmFromMs; this.confirmed = confirmed;
      this.confirmedByMe = confirmedByMe; this.endorsed = endorsed; this.endorsedByMe = endorsedByMe;
      this.fingerprint = fingerprint; this.id = id; this.inEffect = inEffect; this.keepsKeys = keepsKeys;
      this.objected = objected; this.pending = pending;
    }
    @Override
    public Object[] wireValues() {
      return new Object[]{ caution, confirmFromMs, confirmed, confirmedByMe, endorsed, endorsedByMe, fingerprint,
                           id, inEffect, keepsKeys, objected, pending };
    }
  }

  /**
   * An element of Message.reactions. new Reaction(2, true, "+").wireValues() gives {2L, TRUE,
   * "+"}.
   */
  public static final class Reaction extends Typed {
    public final long count;
    public final boolean mine;
    public final String text;
    Reaction(long count, boolean mine, String text) {
      super(Descs.R_REACTION);
      this.count = count; this.mine = mine; this.text = text;
    }
    @Override
    public Object[] wireValues() { return new Object[]{ count, mine, text }; }
  }

  /**
   * Held as Replies.Status.progress. Five primitive longs and one String, lastError, which is the
   * only field that can be null.
   */
  public static final class Progress extends Typed {
    public final long bytesFetched;
    public final long bytesPending;
    public final long bytesWanted;
    public final long filesPending;
    public final String lastError;
    public final long rate;
    /**
     * bytesFetched, bytesPending, bytesWanted and filesPending are four longs in a row, so the
     * compiler cannot catch a swap among them. Keep the declared order.
     */
    Progress(long bytesFetched, long bytesPending, long bytesWanted, long filesPending, String lastError,
             long rate) {
      super(Descs.R_PROGRESS);
      this.bytesFetched = bytesFetched; this.bytesPending = bytesPending; this.bytesWanted = bytesWanted;
      this.filesPending = filesPending; this.lastError = lastError; this.rate = rate;
    }
    @Override
    public Object[] wireValues() {
      return new Object[]{ bytesFetched, bytesPending, bytesWanted, filesPending, lastError, rate };
    }
  }

  /**
   * No fields: wireValues returns an empty array, so the record carries only its descriptor. None
   * of the records in Records has a field of type Policy.
   */
  public static final class Policy extends Typed {
    Policy() {
      super(Descs.R_POLICY);
    }
    @Override
    public Object[] wireValues() { return new Object[]{ }; }
  }

  /**
   * An element of Replies.PeerList.peers; Replies.Status.peers, by contrast, is a list of plain
   * Strings. addr and device are both Strings and can be swapped without a compile error.
   */
  public static final class Peer extends Typed {
    public final String addr;
    public final String device;
    Peer(String addr, String device) {
      super(Descs.R_PEER);
      this.addr = addr; this.device = device;
    }
    @Override
    public Object[] wireValues() { return new Object[]{ addr, device }; }
  }

  /**
   * Held as Replies.Status.pairing. It declares three STATE_ words, failed, joining and showing,
   * while Replies.PairStatus declares five, adding idle and joined. state is stored unchecked in
   * both.
   */
  public static final class Pairing extends Typed {
    public static final String STATE_FAILED = "failed";
    public static final String STATE_JOINING = "joining";
    public static final String STATE_SHOWING = "showing";
    public final String admin;
    public final String code;
    public final String error;
    public final String state;
    public final String power;
    /**
     * admin, code, error, state and power are five Strings in a row, so every swap compiles and
     * only this order keeps each in its slot.
     */
    Pairing(String admin, String code, String error, String state, String power) {
      super(Descs.R_PAIRING);
      this.admin = admin; this.code = code; this.error = error; this.state = state; this.power = power;
    }
    @Override
    public Object[] wireValues() { return new Object[]{ admin, code, error, state, power }; }
  }

  /**
   * An element of Replies.Inspect.others. bytes and entries are adjacent longs, id is an array and
   * name a String.
   */
  public static final class OtherLog extends Typed {
    public final long bytes;
    public final long entries;
    public final byte[] id;
    public final String name;
    OtherLog(long bytes, long entries, byte[] id, String name) {
      super(Descs.R_OTHER_LOG);
      this.bytes = bytes; this.entries = entries; this.id = id; this.name = name;
    }
    @Override
    public Object[] wireValues() { return new Object[]{ bytes, entries, id, name }; }
  }

    /** The latest message of a conversation. */
    public static final class LastMessage extends Typed {
        /**
         * Held as Group.last and Conversation.last. mine is a primitive boolean and time a
         * nullable Long. from and text are Strings separated by mine.
         */
        public final String from;
        public final boolean mine;
        public final String text;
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

    /**
     * An element of Copies.holders. lastCheck, lastFail and lastPass are three nullable Longs in a
     * row, while missed is a primitive long. checking, counted, online and this_ are primitive
     * booleans.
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
        public final boolean this_;

        /**
         * Twelve parameters on one line. checking and counted are adjacent booleans, and reason
         * and state are adjacent Strings. lastPass, a Long, sits next to missed, a long. All of
         * these swaps compile.
         */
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
        @Override public Object[] wireValues() { return new Object[] { checking, counted, key, lastCheck, lastFail, lastPass, missed, name, online, reason, state, this_ }; }
    }

    /**
     * An element of Guarded.changes and Replies.Guardians.changes, with eighteen fields.
     * confirmFromMs, confirmedByMe, inEffect, needed, never and waitsUntilMs are boxed and may be
     * null. confirmDelay, confirmed, delay, guardians and threshold are primitive longs, and names
     * is a list of Strings.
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
         * confirmDelay is followed by confirmDelayText, and delay by delayText. The two pairs have
         * the same types, so passing one pair in the other's place compiles.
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
        /**
         * Eighteen slots in constructor order. The names list and the id array go out as the
         * objects the record holds.
         */
        @Override public Object[] wireValues() { return new Object[] { caution, confirmDelay, confirmDelayText, confirmFromMs, confirmed, confirmedByMe, delay, delayText, fingerprint, guardians, id, inEffect, names, needed, never, objected, threshold, waitsUntilMs }; }
    }

    /**
     * An element of the guarding list in the Guarding, GuardingConfirm, GuardingEndorse,
     * GuardingNever and GuardingConfirmChange replies. It nests lists of GuardianChange and
     * Recovery records. never here is a list of Strings, while GuardianChange.never is a nullable
     * Boolean.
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

        /**
         * guardians and helpers are adjacent longs, as are threshold and waiting, and swapping
         * either pair compiles. accountCopy is the one boolean.
         */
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
     * Held as Group.moved and in the Group.didNotStandChanges and Group.toConfirm lists. at and
     * seen are nullable Longs, roles is a list of RoleChange records, takenOut is a list of
     * Strings, and group and to are byte arrays.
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

        /**
         * at and seen are both Long, by and device both String, and group and to both byte arrays,
         * each pair spread apart. The compiler will not catch any of those swaps in this long
         * list.
         */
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
        @Override public Object[] wireValues() { return new Object[] { at, by, group, roles, seen, takenOut, device, to }; }
    }

    /**
     * An element of Replies.Groups.groups, with twenty fields. didNotStand and confirm are
     * List<byte[]>. List.contains and indexOf on them call byte[].equals, which compares identity,
     * so an array with equal contents from elsewhere is not found.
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

        /**
         * heldBack, members, notPosted and unread are longs scattered through the list, and last,
         * moved and reach nest other records. forCall and lastCall at the end may be null.
         */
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
         * Twenty slots in constructor order. Slots 7, 9, 12 and 19 are the nested LastMessage,
         * GroupChange, GroupReach and CallEnded records themselves.
         */
        @Override public Object[] wireValues() { return new Object[] { admin, didNotStand, didNotStandChanges, ended, group, heldBack, introductions, last, members, moved, name, notPosted, reach, role, unread, was, confirm, toConfirm, forCall, lastCall }; }
    }

    /**
     * Two longs, in and new_, held as Call.frames. new Frames(30, 2).wireValues() gives {30L, 2L}.
     */
    public static final class Frames extends Typed {
        public final long in;
        public final long new_;

        Frames(long in, long new_) { super(Descs.R_FRAMES);
            this.in = in;
            this.new_ = new_;
        }
        @Override public Object[] wireValues() { return new Object[] { in, new_ }; }
    }

    /**
     * Held as Device.fetch: four primitive longs, none nullable, in the order latencyMs, rate,
     * received, replies. Any two of them swapped compiles.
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
     * An element of Replies.InspectSpace.epochs. entries is a long, held a primitive boolean, and
     * startedBy nests a StartedBy record.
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
     * An element of Replies.InspectEntries.entries. All eighteen fields are references, eleven of
     * them boxed numbers or flags, so any field, and any slot of wireValues, may be null. weigh
     * nests a Weight, and parents is a List<byte[]>.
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
        public final Weight weigh;
        public final Long wraps;

        /**
         * genesis and openKey are adjacent Booleans, as are unwitnessed and valid, and sealedId
         * and signer are adjacent arrays, so those swaps compile.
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
     * Held as Identity.encryptionKey: an entry array, a long len and an x25519 array. LinkKey
     * holds the same len and x25519 pair without the entry.
     */
    public static final class EncryptionKey extends Typed {
        public final byte[] entry;
        public final long len;
        public final byte[] x25519;

        EncryptionKey(byte[] entry, long len, byte[] x25519) { super(Descs.R_ENCRYPTION_KEY);
            this.entry = entry;
            this.len = len;
            this.x25519 = x25519;
        }
        @Override public Object[] wireValues() { return new Object[] { entry, len, x25519 }; }
    }

    /**
     * An element of Replies.Devices.devices and Replies.Status.devices. Its three POWER_ words
     * include root, which Replies.PairStatus's two POWER_ words lack. power is stored unchecked.
     */
    public static final class Device extends Typed {
        public static final String POWER_ADMIN = "admin";
        public static final String POWER_DEVICE = "device";
        public static final String POWER_ROOT = "root";
        public final String addr;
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
        public final Boolean oldSoftware;

        /**
         * addr and carrier are adjacent Strings. fetch and unreadable nest records. dials and
         * redialS are adjacent nullable Longs, and oldSoftware is a nullable Boolean, while online
         * and this_ are primitive.
         */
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
         * Thirteen slots. Slots 2 and 9 are the Fetch and Unreadable records, and the last three
         * are null whenever their fields are.
         */
        @Override public Object[] wireValues() { return new Object[] { addr, carrier, fetch, key, name, online, power, this_, through, unreadable, dials, redialS, oldSoftware }; }
    }

    /** How a contact was met. */
    public static final class Met extends Typed {
        /**
         * Held as Contact.met: four Strings, by, group, how and via. Because all four share one
         * type, any argument order compiles, and only this order keeps each in its slot.
         */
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

    /** A known path to a device and the state of its checks. */
    public static final class KnownPath extends Typed {
        /**
         * Held as ContactsDevice.path. confirmedSAgo is the one nullable number. misses,
         * nextCheckS, probes and waitS are four primitive longs in a row at the end of the
         * constructor, so swaps among them compile.
         */
        public final String addr;
        public final boolean checking;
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
            return new Object[]{addr, checking, confirmedSAgo, misses, nextCheckS, probes, waitS};
        }
    }

    /** The copies held for this key and who holds them. */
    public static final class Copies extends Typed {
        /**
         * Held as Replies.Status.copies: six primitive longs and a list of Holder records. blobs,
         * count and eligible are adjacent longs, as are intervalMs, now and olderThanMs.
         */
        public final long blobs;
        public final long count;
        public final long eligible;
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
            return new Object[]{blobs, count, eligible, holders, intervalMs, now, olderThanMs};
        }
    }

    /** One conversation in the list. */
    public static final class Conversation extends Typed {
        /**
         * An element of Replies.Conversations.conversations. last nests a LastMessage and reach a
         * ContactReach. unread is a primitive long, and the six booleans are primitive.
         */
        public final boolean connected;
        public final byte[] id;
        public final boolean introductions;
        public final LastMessage last;
        public final String name;
        public final boolean nearby;
        public final boolean own;
        public final String picture;
        public final ContactReach reach;
        public final boolean relayed;
        public final String suggested;
        public final boolean trusted;
        public final long unread;

        /**
         * nearby and own are adjacent booleans, and connected and introductions are booleans
         * separated by id. Booleans swap without a compile error, so keep the declared order.
         */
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
            return new Object[]{connected, id, introductions, last, name, nearby, own, picture, reach, relayed,
                    suggested, trusted, unread};
        }
    }

    /** One of a contact's devices and its link. */
    public static final class ContactsDevice extends Typed {
        /** The cases {@link #openedBy} can name. */
        public static final String OPENED_BY_THEM = "them";
        /**
         * The constructor stores openedBy and route as given, without testing them against these
         * four words.
         */
        public static final String OPENED_BY_YOU = "you";
        /** The cases {@link #route} can name. */
        public static final String ROUTE_DIRECT = "direct";
        public static final String ROUTE_RELAY = "relay";

        /**
         * An element of Replies.ContactStatus.devices, with twenty fields. bytesReceived,
         * bytesSent, heardMsAgo, openForS, packetsDropped, packetsLost, rttMs and keptAliveS are
         * nullable Longs. unreadable nests an Unreadable record and path a KnownPath.
         */
        public final String addr;
        public final Long bytesReceived;
        public final Long bytesSent;
        public final String carrier;
        public final Long heardMsAgo;
        public final boolean keptInTouch;
        public final byte[] key;
        public final boolean online;
        public final Long openForS;
        public final String openedBy;
        public final Long packetsDropped;
        public final Long packetsLost;
        public final String route;
        public final Long rttMs;
        public final String theySeeYouAt;
        public final String through;
        public final Unreadable unreadable;
        public final Long keptAliveS;
        public final KnownPath path;
        public final boolean neighbour;

        /**
         * bytesReceived and bytesSent, and packetsDropped and packetsLost, are adjacent Long pairs
         * that swap without a compile error. The descriptor passed is Descs.R_CONTACT_S_DEVICE.
         */
        ContactsDevice(String addr, Long bytesReceived, Long bytesSent, String carrier, Long heardMsAgo,
                boolean keptInTouch, byte[] key, boolean online, Long openForS, String openedBy,
                Long packetsDropped, Long packetsLost, String route, Long rttMs, String theySeeYouAt,
                String through, Unreadable unreadable, Long keptAliveS, KnownPath path, boolean neighbour) {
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
            return new Object[]{addr, bytesReceived, bytesSent, carrier, heardMsAgo, keptInTouch, key, online,
                    openForS, openedBy, packetsDropped, packetsLost, route, rttMs, theySeeYouAt, through,
                    unreadable, keptAliveS, path, neighbour};
        }
    }

    /** How far a contact can be reached. */
    public static final class ContactReach extends Typed {
        /**
         * Held as Conversation.reach: a list of Strings, named, and three primitive booleans,
         * saidNo, shared and waiting, which can be swapped without a compile error.
         */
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
        /**
         * An element of Replies.Contacts.contacts, which spells it Records.Contact because
         * Replies.Contact is a different, smaller reply. unreadable is a String here, not the
         * Unreadable record that Device uses, and met nests a Met record.
         */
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
        public final Long recoveredSeen;
        public final Boolean recoveredNewGuardians;
        public final Long recoveredDelay;
        public final String unreadable;

        /**
         * The seven primitive booleans are spread through the list. recoveredSeen,
         * recoveredNewGuardians and recoveredDelay come near the end as Long, Boolean, Long, and
         * may be null.
         */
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
            return new Object[]{category, connected, identity, introductions, met, name, nearby, own, picture, recovered, refused, relayed, suggested, trusted, recoveredSeen, recoveredNewGuardians, recoveredDelay, unreadable};
        }
    }

    /** A call that has ended, and how. */
    public static final class CallEnded extends Typed {
        /** The cases {@link #how} can name. */
        public static final String HOW_ANSWERED_ELSEWHERE = "answered_elsewhere";
        /**
         * how is stored without a check against these nine words. All of them use underscores, so
         * a word written with a hyphen or a space matches none of them under equals.
         */
        public static final String HOW_BUSY = "busy";
        public static final String HOW_CANCELLED = "cancelled";
        public static final String HOW_DECLINED = "declined";
        public static final String HOW_DECLINED_ELSEWHERE = "declined_elsewhere";
        public static final String HOW_MISSED = "missed";
        public static final String HOW_NOT_ANSWERED = "not_answered";
        public static final String HOW_OVER = "over";
        public static final String HOW_THEY_DECLINED = "they_declined";

        /**
         * Held as Offer.lastCall, Group.lastCall and Replies.Call.ended. group, id and who are
         * byte arrays, the first two separated by how. at is a nullable Long.
         */
        public final byte[] group;
        public final String how;
        public final byte[] id;
        public final String name;
        public final byte[] who;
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
        /**
         * state is stored as given, without a check against these three words.
         */
        public static final String STATE_LIVE = "live";
        public static final String STATE_RINGING = "ringing";

        /**
         * Held as Replies.Call.call. offered, taken and theyTake are List<byte[]>, whose contains
         * compares arrays by identity. caller nests a Member, admins is a list of Member, and
         * voices a list of Voice. linked, people and seconds are nullable Longs.
         */
        public final Frames frames;
        public final byte[] group;
        public final byte[] id;
        public final Long linked;
        public final String name;
        public final List<byte[]> offered;
        public final Long people;
        public final String picture;
        public final Long seconds;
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

        /**
         * offered and taken share a type but are separated by people, picture and seconds. camera,
         * joins and forCall are nullable Booleans that can take each other's values without a
         * compile error.
         */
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
            return new Object[]{frames, group, id, linked, name, offered, people, picture, seconds, state, taken,
                    who, voices, theyTake, camera, caller, admins, joins, reach, forCall};
        }
    }

    /** How Bluetooth is going here. */
    public static final class Bluetooth extends Typed {
        /** The cases {@link #mode} can name. */
        public static final String MODE_ALWAYS = "always";
        /**
         * mode is stored without a check against these words. Replies.Bluetooth has the same
         * fields but none of these constants.
         */
        public static final String MODE_OFF = "off";
        public static final String MODE_OPEN = "open";

        /**
         * Held as Replies.Status.bluetooth, which spells it Records.Bluetooth because Replies
         * declares its own Bluetooth. available and tooOld are nullable Booleans and psm is a
         * nullable Long, while channelsIn, recognized, seen and windows are primitive longs.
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

        /**
         * error and mode are adjacent Strings, and recognized and seen are adjacent longs, so
         * either pair swapped still compiles.
         */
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
            return new Object[]{available, channelsIn, error, mode, on, psm, radio, recognized, seen, whyNot, windows, tooOld};
        }
    }

    /** An attachment of a message. */
    public static final class Attachment extends Typed {
        /**
         * An element of Message.attachments. name and type are Strings, and size is a nullable
         * Long.
         */
        public final String name;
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
        /**
         * An element of Replies.InspectIdentity.attached. new AttachedLog(1024, 3, id) gives
         * {1024L, 3L, id}; bytes and entries are adjacent longs, so a swap would send them
         * reversed.
         */
        public final long bytes;
        public final long entries;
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

    /** A named space an application could use. */
    public static final class AppSpace extends Typed {
        /**
         * An element of AppQuestion.spaces: a name String and a space array.
         */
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

    /**
     * The element type of Hosting.serving, Replies.Hosting.devices and Replies.HostOffer.on.
     * outside is primitive. name and sees are Strings, and services is a list of Strings.
     */
    public static final class Hostable extends Typed {
        public final String name;
        public final boolean outside;
        public final String sees;
        public final List<String> services;

        Hostable(String name, boolean outside, String sees, List<String> services) {
            super(Descs.R_HOSTABLE);
            this.name = name;
            this.outside = outside;
            this.sees = sees;
            this.services = services;
        }

        @Override public Object[] wireValues() { return new Object[]{name, outside, sees, services}; }
    }

    /**
     * An element of Replies.Hosting.hosting, with seventeen fields; it is spelled Records.Hosting
     * there because the reply shares the name. accepted, ended, mine and declined are primitive
     * booleans. envelopes, relayBytes, waiting, offeredAt, acceptedAt and endedAt are nullable
     * Longs, and who, after and endedBy are arrays.
     */
    public static final class Hosting extends Typed {
        public final boolean accepted;
        public final List<String> devices;
        public final boolean ended;
        public final Long envelopes;
        public final boolean mine;
        public final String name;
        public final Long relayBytes;
        public final String sees;
        public final Long waiting;
        public final byte[] who;
        public final List<Hostable> serving;
        public final Long offeredAt;
        public final byte[] after;
        public final Long acceptedAt;
        public final Long endedAt;
        public final byte[] endedBy;
        public final boolean declined;

        /**
         * acceptedAt and endedAt are adjacent nullable Longs, and offeredAt sits two places before
         * them, separated by the after array. With so many fields of one type, the compiler
         * catches few slips, so follow the declared order.
         */
        Hosting(boolean accepted, List<String> devices, boolean ended, Long envelopes, boolean mine, String name,
                Long relayBytes, String sees, Long waiting, byte[] who, List<Hostable> serving, Long offeredAt,
                byte[] after, Long acceptedAt, Long endedAt, byte[] endedBy, boolean declined) {
            super(Descs.R_HOSTING);
            this.accepted = accepted;
            this.devices = devices;
            this.ended = ended;
            this.envelopes = envelopes;
            this.mine = mine;
            this.name = name;
            this.relayBytes = relayBytes;
            this.sees = sees;
            this.waiting = waiting;
            this.who = who;
            this.serving = serving;
            this.offeredAt = offeredAt;
            this.after = after;
            this.acceptedAt = acceptedAt;
            this.endedAt = endedAt;
            this.endedBy = endedBy;
            this.declined = declined;
        }

        @Override public Object[] wireValues() { return new Object[]{accepted, devices, ended, envelopes, mine, name, relayBytes, sees, waiting, who, serving, offeredAt, after, acceptedAt, endedAt, endedBy, declined}; }
    }

    /**
     * Held as Replies.Inspect.identity. keys is a List<Key>, meaning Records.Key here, and heads
     * and removed are List<byte[]>. encryptionKey nests an EncryptionKey, and every number is a
     * primitive long.
     */
    public static final class Identity extends Typed {
        public final long bytes;
        public final boolean contested;
        public final EncryptionKey encryptionKey;
        public final long encryptionKeysHeld;
        public final long entries;
        public final boolean frozen;
        public final List<byte[]> heads;
        public final byte[] id;
        public final List<Key> keys;
        public final long recoveryPolicies;
        public final List<byte[]> removed;

        /**
         * encryptionKeysHeld and entries are adjacent longs, so a swap compiles. heads and removed
         * share a type but sit far apart.
         */
        Identity(long bytes, boolean contested, EncryptionKey encryptionKey, long encryptionKeysHeld, long entries,
                boolean frozen, List<byte[]> heads, byte[] id, List<Key> keys, long recoveryPolicies,
                List<byte[]> removed) {
            super(Descs.R_IDENTITY);
            this.bytes = bytes;
            this.contested = contested;
            this.encryptionKey = encryptionKey;
            this.encryptionKeysHeld = encryptionKeysHeld;
            this.entries = entries;
            this.frozen = frozen;
            this.heads = heads;
            this.id = id;
            this.keys = keys;
            this.recoveryPolicies = recoveryPolicies;
            this.removed = removed;
        }

        @Override public Object[] wireValues() { return new Object[]{bytes, contested, encryptionKey, encryptionKeysHeld, entries, frozen, heads, id, keys, recoveryPolicies, removed}; }
    }

    /**
     * An element of Replies.InspectIdentity.entries. header is a Value, and ops is a list of Op,
     * each of which holds a Value, so one entry can carry deep nesting. body, bytes and signatures
     * are primitive longs.
     */
    public static final class IdentityEntry extends Typed {
        public final long body;
        public final long bytes;
        public final Value header;
        public final byte[] id;
        public final boolean inEffect;
        public final List<Op> ops;
        public final List<byte[]> parents;
        public final long signatures;
        public final byte[] signer;
        public final String signerPower;
        public final boolean valid;

        IdentityEntry(long body, long bytes, Value header, byte[] id, boolean inEffect, List<Op> ops,
                List<byte[]> parents, long signatures, byte[] signer, String signerPower, boolean valid) {
            super(Descs.R_IDENTITY_ENTRY);
            this.body = body;
            this.bytes = bytes;
            this.header = header;
            this.id = id;
            this.inEffect = inEffect;
            this.ops = ops;
            this.parents = parents;
            this.signatures = signatures;
            this.signer = signer;
            this.signerPower = signerPower;
            this.valid = valid;
        }

        @Override public Object[] wireValues() { return new Object[]{body, bytes, header, id, inEffect, ops, parents, signatures, signer, signerPower, valid}; }
    }

    /**
     * Held as Replies.Status.inspection. on is a primitive boolean and until a nullable Long;
     * Replies.InspectOn, by contrast, has a primitive until.
     */
    public static final class Inspection extends Typed {
        public final boolean on;
        public final Long until;

        Inspection(boolean on, Long until) {
            super(Descs.R_INSPECTION);
            this.on = on;
            this.until = until;
        }

        @Override public Object[] wireValues() { return new Object[]{on, until}; }
    }

    /**
     * An element of Replies.Introductions.introductions: five Strings and one byte array, id. from
     * and group are adjacent Strings, as are kind, name and note, so swaps within either run
     * compile.
     */
    public static final class Introduction extends Typed {
        public final String from;
        public final String group;
        public final byte[] id;
        public final String kind;
        public final String name;
        public final String note;

        Introduction(String from, String group, byte[] id, String kind, String name, String note) {
            super(Descs.R_INTRODUCTION);
            this.from = from;
            this.group = group;
            this.id = id;
            this.kind = kind;
            this.name = name;
            this.note = note;
        }

        @Override public Object[] wireValues() { return new Object[]{from, group, id, kind, name, note}; }
    }

    /**
     * An element of Replies.Invitations.invitations. cancelled, expired, hostsOnly and outstanding
     * are primitive booleans, and used and uses are primitive longs. made is a nullable Long.
     */
    public static final class Invitation extends Typed {
        public final boolean cancelled;
        public final boolean expired;
        public final boolean hostsOnly;
        public final byte[] id;
        public final Long made;
        public final String name;
        public final boolean outstanding;
        public final long used;
        public final long uses;
        public final String meantFor;

        /**
         * used and uses are adjacent longs with nearly the same name. Passing them swapped
         * compiles and reverses them on the wire.
         */
        Invitation(boolean cancelled, boolean expired, boolean hostsOnly, byte[] id, Long made, String name,
                boolean outstanding, long used, long uses, String meantFor) {
            super(Descs.R_INVITATION);
            this.cancelled = cancelled;
            this.expired = expired;
            this.hostsOnly = hostsOnly;
            this.id = id;
            this.made = made;
            this.name = name;
            this.outstanding = outstanding;
            this.used = used;
            this.uses = uses;
            this.meantFor = meantFor;
        }

        @Override public Object[] wireValues() { return new Object[]{cancelled, expired, hostsOnly, id, made, name, outstanding, used, uses, meantFor}; }
    }

    /**
     * An element of the keptChanges lists in Replies.RecoverKeptSeen, Replies.RecoverUndo and
     * Replies.Recover. canUndo is the one primitive. roles nests RoleChange records, takenOut is a
     * list of Strings, and to and undone are arrays.
     */
    public static final class KeptChange extends Typed {
        public final Long at;
        public final String by;
        public final boolean canUndo;
        public final String device;
        public final byte[] group;
        public final String handedTo;
        public final String name;
        public final List<RoleChange> roles;
        public final List<String> takenOut;
        public final byte[] to;
        public final String undo;
        public final byte[] undone;

        KeptChange(Long at, String by, boolean canUndo, String device, byte[] group, String handedTo, String name,
                List<RoleChange> roles, List<String> takenOut, byte[] to, String undo, byte[] undone) {
            super(Descs.R_KEPT_CHANGE);
            this.at = at;
            this.by = by;
            this.canUndo = canUndo;
            this.device = device;
            this.group = group;
            this.handedTo = handedTo;
            this.name = name;
            this.roles = roles;
            this.takenOut = takenOut;
            this.to = to;
            this.undo = undo;
            this.undone = undone;
        }

        @Override public Object[] wireValues() { return new Object[]{at, by, canUndo, device, group, handedTo, name, roles, takenOut, to, undo, undone}; }
    }

    /**
     * An element of Replies.InspectSpace.kinds. bytes, conflicts and deleted are adjacent longs,
     * nodes is another long, and kind is a Kind.
     */
    public static final class KindCount extends Typed {
        public final long bytes;
        public final long conflicts;
        public final long deleted;
        public final Kind kind;
        public final long nodes;

        KindCount(long bytes, long conflicts, long deleted, Kind kind, long nodes) {
            super(Descs.R_KIND_COUNT);
            this.bytes = bytes;
            this.conflicts = conflicts;
            this.deleted = deleted;
            this.kind = kind;
            this.nodes = nodes;
        }

        @Override public Object[] wireValues() { return new Object[]{bytes, conflicts, deleted, kind, nodes}; }
    }

    /**
     * Held as Key.linkKey. new LinkKey(5, k).wireValues() gives {5L, k}, where k is the array
     * itself.
     */
    public static final class LinkKey extends Typed {
        public final long len;
        public final byte[] x25519;

        LinkKey(long len, byte[] x25519) {
            super(Descs.R_LINK_KEY);
            this.len = len;
            this.x25519 = x25519;
        }

        @Override public Object[] wireValues() { return new Object[]{len, x25519}; }
    }

    /**
     * An element of Replies.GroupMembers.members and Call.admins, and the type of Call.caller.
     * role and reach are Strings here, unlike SpaceMember.role, a long, and Group.reach, a
     * GroupReach. own, takenOut and reachesYou are nullable Booleans.
     */
    public static final class Member extends Typed {
        public final boolean contact;
        public final byte[] id;
        public final boolean introduce;
        public final boolean left;
        public final String name;
        public final Boolean own;
        public final String picture;
        public final String role;
        public final String shown;
        public final String suggested;
        public final Boolean takenOut;
        public final boolean you;
        public final String reach;
        public final Boolean reachesYou;
        public final String through;

        /**
         * role, shown and suggested are three Strings in a row, and introduce and left are
         * adjacent booleans, so these swaps compile.
         */
        Member(boolean contact, byte[] id, boolean introduce, boolean left, String name, Boolean own, String picture,
                String role, String shown, String suggested, Boolean takenOut, boolean you, String reach,
                Boolean reachesYou, String through) {
            super(Descs.R_MEMBER);
            this.contact = contact;
            this.id = id;
            this.introduce = introduce;
            this.left = left;
            this.name = name;
            this.own = own;
            this.picture = picture;
            this.role = role;
            this.shown = shown;
            this.suggested = suggested;
            this.takenOut = takenOut;
            this.you = you;
            this.reach = reach;
            this.reachesYou = reachesYou;
            this.through = through;
        }

        @Override public Object[] wireValues() { return new Object[]{contact, id, introduce, left, name, own, picture, role, shown, suggested, takenOut, you, reach, reachesYou, through}; }
    }

    /**
     * An element of Replies.Messages.messages. attachments and reactions are lists of nested
     * records. readBy and time are nullable Longs, and edited and mine are primitive booleans.
     */
    public static final class Message extends Typed {
        public final List<Attachment> attachments;
        public final boolean edited;
        public final String from;
        public final byte[] id;
        public final boolean mine;
        public final String picture;
        public final List<Reaction> reactions;
        public final Long readBy;
        public final byte[] replyTo;
        public final String state;
        public final String text;
        public final Long time;

        /**
         * state and text are adjacent Strings and swap silently. readBy, a Long, sits next to
         * reactions, a list, and so cannot be confused with it.
         */
        Message(List<Attachment> attachments, boolean edited, String from, byte[] id, boolean mine, String picture,
                List<Reaction> reactions, Long readBy, byte[] replyTo, String state, String text, Long time) {
            super(Descs.R_MESSAGE);
            this.attachments = attachments;
            this.edited = edited;
            this.from = from;
            this.id = id;
            this.mine = mine;
            this.picture = picture;
            this.reactions = reactions;
            this.readBy = readBy;
            this.replyTo = replyTo;
            this.state = state;
            this.text = text;
            this.time = time;
        }

        @Override public Object[] wireValues() { return new Object[]{attachments, edited, from, id, mine, picture, reactions, readBy, replyTo, state, text, time}; }
    }

    /**
     * An element of Replies.InspectNodes.nodes. fields is a List<List<Long>>, and wireValues puts
     * the outer list in one slot while the inner lists stay shared. Replies.InspectNode has the
     * same leading fields, but there bytes, children, deleteConflict and deleted are nullable.
     */
    public static final class Node extends Typed {
        public final long bytes;
        public final long children;
        public final Long created;
        public final byte[] createdIn;
        public final byte[] creator;
        public final boolean deleteConflict;
        public final boolean deleted;
        public final List<List<Long>> fields;
        public final byte[] id;
        public final Kind kind;
        public final String name;
        public final byte[] parent;
        public final Long position;

        /**
         * bytes and children are adjacent longs, createdIn and creator adjacent arrays, and
         * deleteConflict and deleted adjacent booleans. All of those swaps compile.
         */
        Node(long bytes, long children, Long created, byte[] createdIn, byte[] creator, boolean deleteConflict,
                boolean deleted, List<List<Long>> fields, byte[] id, Kind kind, String name, byte[] parent,
                Long position) {
            super(Descs.R_NODE);
            this.bytes = bytes;
            this.children = children;
            this.created = created;
            this.createdIn = createdIn;
            this.creator = creator;
            this.deleteConflict = deleteConflict;
            this.deleted = deleted;
            this.fields = fields;
            this.id = id;
            this.kind = kind;
            this.name = name;
            this.parent = parent;
            this.position = position;
        }

        @Override public Object[] wireValues() { return new Object[]{bytes, children, created, createdIn, creator, deleteConflict, deleted, fields, id, kind, name, parent, position}; }
    }

    /**
     * An element of NodeField.values: an entry array, an op long and a Value, in that wire order.
     */
    public static final class NodeValue extends Typed {
        public final byte[] entry;
        public final long op;
        public final Value v;

        NodeValue(byte[] entry, long op, Value v) {
            super(Descs.R_NODE_VALUE);
            this.entry = entry;
            this.op = op;
            this.v = v;
        }

        @Override public Object[] wireValues() { return new Object[]{entry, op, v}; }
    }

    /**
     * Held as Replies.Status.old. Every field is a reference. at and bytes are adjacent nullable
     * Longs, onlyHere nests an OnlyHere, and unchecked is a nullable Boolean.
     */
    public static final class OldVersions extends Typed {
        public final Long at;
        public final Long bytes;
        public final String keep;
        public final OnlyHere onlyHere;
        public final Boolean unchecked;

        OldVersions(Long at, Long bytes, String keep, OnlyHere onlyHere, Boolean unchecked) {
            super(Descs.R_OLD_VERSIONS);
            this.at = at;
            this.bytes = bytes;
            this.keep = keep;
            this.onlyHere = onlyHere;
            this.unchecked = unchecked;
        }

        @Override public Object[] wireValues() { return new Object[]{at, bytes, keep, onlyHere, unchecked}; }
    }

    // Programs

    public static final class Program {
        /**
         * The constructor is private, so Program is only a namespace for its two nested records.
         * Inside it, the simple name Store means Program.Store.
         */
        private Program() {}

        /**
         * No fields. wireValues returns an empty array, so the record carries only Descs.P_CLEAR.
         */
        public static final class Clear extends Typed {
            Clear() { super(Descs.P_CLEAR); }

            @Override public Object[] wireValues() { return new Object[]{}; }
        }

        /**
         * This device's held data
         *
         * store is one of {@link #STORE_CURRENT}, {@link #STORE_OTHER}, {@link #STORE_EMPTY} or
         * {@link #STORE_UNREADABLE}.
         */
        public static final class Store extends Typed {
            /**
             * The constructor keeps store as given, without checking it against these four words.
             */
            public static final String STORE_CURRENT = "current";
            public static final String STORE_EMPTY = "empty";
            public static final String STORE_OTHER = "other";
            public static final String STORE_UNREADABLE = "unreadable";
            /**
             * holds is a DataHeld record. Program.Store is a different type from Records.Store,
             * which holds two longs; code inside Program must write Records.Store to reach the
             * other one.
             */
            public final DataHeld holds;
            public final String refusal;
            public final String store;
            public final String writtenBy;

            Store(DataHeld holds, String refusal, String store, String writtenBy) {
                super(Descs.P_STORE);
                this.holds = holds;
                this.refusal = refusal;
                this.store = store;
                this.writtenBy = writtenBy;
            }

            @Override public Object[] wireValues() { return new Object[]{holds, refusal, store, writtenBy}; }
        }
    }

    // Events

    public static final class Watch {
        /**
         * Private. Watch only groups the KINDS array and its three event records, and those
         * records have public constructors, unlike most records above.
         */
        private Watch() {}

        /**
         * Lists the descriptors of Changed, Reached and NewContact, one each, in declaration
         * order. final fixes only the array reference, so any code can still overwrite an element.
         */
        public static final MessageDesc<?>[] KINDS = {
                Descs.E_CHANGED, Descs.E_REACHED, Descs.E_NEW_CONTACT,
        };

        /**
         * A single long, seq. new Changed(7).wireValues() gives {7L}.
         */
        public static final class Changed extends Typed {
            public final long seq;

            public Changed(long seq) {
                super(Descs.E_CHANGED);
                this.seq = seq;
            }

            @Override public Object[] wireValues() { return new Object[]{seq}; }
        }

        /**
         * An identity array and a name. The public constructor lets code outside the package build
         * this event.
         */
        public static final class Reached extends Typed {
            public final byte[] identity;
            public final String name;

            public Reached(byte[] identity, String name) {
                super(Descs.E_REACHED);
                this.identity = identity;
                this.name = name;
            }

            @Override public Object[] wireValues() { return new Object[]{identity, name}; }
        }

        /**
         * name, suggested and meantFor are three adjacent Strings, so passing them in another
         * order compiles; identity is the one array.
         */
        public static final class NewContact extends Typed {
            public final byte[] identity;
            public final String name;
            public final String suggested;
            public final String meantFor;

            public NewContact(byte[] identity, String name, String suggested, String meantFor) {
                super(Descs.E_NEW_CONTACT);
                this.identity = identity;
                this.name = name;
                this.suggested = suggested;
                this.meantFor = meantFor;
            }

            @Override public Object[] wireValues() { return new Object[]{identity, name, suggested, meantFor}; }
        }
    }

    // Calls

    public static final class CallMedia {
        /**
         * Private. CallMedia groups KINDS and seven records with public constructors.
         */
        private CallMedia() {}

        /**
         * Seven descriptors, one for each nested record, but in a different order from the
         * declarations: audio is first here, while Frame is declared first. Code that indexes into
         * KINDS depends on this array's order.
         */
        public static final MessageDesc<?>[] KINDS = {
                Descs.F_AUDIO, Descs.F_FRAME, Descs.F_VIEWPORT, Descs.F_LEVEL,
                Descs.F_ASKED, Descs.F_KEY, Descs.F_CAMERA,
        };

        /**
         * frame, format and from are three byte arrays in a row, so the constructor cannot catch
         * them swapped. size is a nullable Long.
         */
        public static final class Frame extends Typed {
            public final byte[] frame;
            public final byte[] format;
            public final byte[] from;
            public final Long size;

            public Frame(byte[] frame, byte[] format, byte[] from, Long size) {
                super(Descs.F_FRAME);
                this.frame = frame;
                this.format = format;
                this.from = from;
                this.size = size;
            }

            @Override public Object[] wireValues() { return new Object[]{frame, format, from, size}; }
        }

        /**
         * level, then from. new Level(12, f).wireValues() gives {12L, f}.
         */
        public static final class Level extends Typed {
            public final long level;
            public final byte[] from;

            public Level(long level, byte[] from) {
                super(Descs.F_LEVEL);
                this.level = level;
                this.from = from;
            }

            @Override public Object[] wireValues() { return new Object[]{level, from}; }
        }

        /**
         * width and height are adjacent longs. new Viewport(1280, 720, f) gives {1280L, 720L, f},
         * and a swap compiles and reverses them.
         */
        public static final class Viewport extends Typed {
            public final long width;
            public final long height;
            public final byte[] from;

            public Viewport(long width, long height, byte[] from) {
                super(Descs.F_VIEWPORT);
                this.width = width;
                this.height = height;
                this.from = from;
            }

            @Override public Object[] wireValues() { return new Object[]{width, height, from}; }
        }

        /**
         * CallMedia.Key, distinct from Records.Key. from comes first here, while in Level and
         * Audio it follows the other value.
         */
        public static final class Key extends Typed {
            public final byte[] from;
            public final long size;

            public Key(byte[] from, long size) {
                super(Descs.F_KEY);
                this.from = from;
                this.size = size;
            }

            @Override public Object[] wireValues() { return new Object[]{from, size}; }
        }

        /**
         * Two booleans, small then large; a swap compiles. new Asked(true, false).wireValues()
         * gives {TRUE, FALSE}.
         */
        public static final class Asked extends Typed {
            public final boolean small;
            public final boolean large;

            public Asked(boolean small, boolean large) {
                super(Descs.F_ASKED);
                this.small = small;
                this.large = large;
            }

            @Override public Object[] wireValues() { return new Object[]{small, large}; }
        }

        /**
         * One boolean. new Camera(true).wireValues() gives {TRUE}.
         */
        public static final class Camera extends Typed {
            public final boolean camera;

            public Camera(boolean camera) {
                super(Descs.F_CAMERA);
                this.camera = camera;
            }

            @Override public Object[] wireValues() { return new Object[]{camera}; }
        }

        /**
         * audio and from are adjacent byte arrays, so passing them swapped compiles.
         */
        public static final class Audio extends Typed {
            public final byte[] audio;
            public final byte[] from;

            public Audio(byte[] audio, byte[] from) {
                super(Descs.F_AUDIO);
                this.audio = audio;
                this.from = from;
            }

            @Override public Object[] wireValues() { return new Object[]{audio, from}; }
        }
    }

    // Replies

    /**
     * Typed replies to commands, fields in declaration order = wire order. Every reply that pages
     * its results carries a boolean more and a nullable Long next.
     *
     * This class only groups the reply records. Names declared inside it hide records of the same
     * name in Records for code written within Replies, so those are qualified with
     * {@code Records.}.
     */
    public static final class Replies {
        /**
         * Private. Replies is only a namespace, and its classes shadow any same-named classes of
         * Records within it.
         */
        private Replies() {}

        /**
         * An id array and a path String, built with Descs.Q_UNDELETE_REPLY.
         */
        public static final class Undelete extends Typed {
            public final byte[] id;
            public final String path;

            Undelete(byte[] id, String path) {
                super(Descs.Q_UNDELETE_REPLY);
                this.id = id;
                this.path = path;
            }

            @Override public Object[] wireValues() { return new Object[]{id, path}; }
        }

        /**
         * Pages its results: files is a list of DeletedFile, more a primitive boolean and next a
         * nullable Long. path comes between files and more.
         */
        public static final class Deleted extends Typed {
            public final List<DeletedFile> files;
            public final String path;
            public final boolean more;
            public final Long next;

            Deleted(List<DeletedFile> files, String path, boolean more, Long next) {
                super(Descs.Q_DELETED_REPLY);
                this.files = files;
                this.path = path;
                this.more = more;
                this.next = next;
            }

            @Override public Object[] wireValues() { return new Object[]{files, path, more, next}; }
        }

        /**
         * A single long, checking. Replies.NetworkChanged has the same one-field shape under
         * another descriptor.
         */
        public static final class Wake extends Typed {
            public final long checking;

            Wake(long checking) {
                super(Descs.Q_WAKE_REPLY);
                this.checking = checking;
            }

            @Override public Object[] wireValues() { return new Object[]{checking}; }
        }

        /**
         * A space array and a name String.
         */
        public static final class AppJoin extends Typed {
            public final byte[] space;
            public final String name;

            AppJoin(byte[] space, String name) {
                super(Descs.Q_APP_JOIN_REPLY);
                this.space = space;
                this.name = name;
            }

            @Override public Object[] wireValues() { return new Object[]{space, name}; }
        }

        /**
         * Pages a list of AppOffer records with more and next.
         */
        public static final class AppOffers extends Typed {
            public final List<AppOffer> offers;
            public final boolean more;
            public final Long next;

            AppOffers(List<AppOffer> offers, boolean more, Long next) {
                super(Descs.Q_APP_OFFERS_REPLY);
                this.offers = offers;
                this.more = more;
                this.next = next;
            }

            @Override public Object[] wireValues() { return new Object[]{offers, more, next}; }
        }

        /**
         * Pages a list of Approval records with more and next.
         */
        public static final class Approvals extends Typed {
            public final List<Approval> approvals;
            public final boolean more;
            public final Long next;

            Approvals(List<Approval> approvals, boolean more, Long next) {
                super(Descs.Q_APPROVALS_REPLY);
                this.approvals = approvals;
                this.more = more;
                this.next = next;
            }

            @Override public Object[] wireValues() { return new Object[]{approvals, more, next}; }
        }

        /**
         * Pages a list of AppQuestion records, each of which nests its own list of AppSpace
         * records.
         */
        public static final class AppQuestions extends Typed {
            public final List<AppQuestion> questions;
            public final boolean more;
            public final Long next;

            AppQuestions(List<AppQuestion> questions, boolean more, Long next) {
                super(Descs.Q_APP_QUESTIONS_REPLY);
                this.questions = questions;
                this.more = more;
                this.next = next;
            }

            @Override public Object[] wireValues() { return new Object[]{questions, more, next}; }
        }

        /**
         * Seven primitive longs, ms, receive, receivedBytes, rttMedianUs, rttMinUs, send and
         * sentBytes, plus a String, device. rttMedianUs comes before rttMinUs, and a swap between
         * any of the longs compiles.
         */
        public static final class Speedtest extends Typed {
            public final String device;
            public final long ms;
            public final long receive;
            public final long receivedBytes;
            public final long rttMedianUs;
            public final long rttMinUs;
            public final long send;
            public final long sentBytes;

            Speedtest(String device, long ms, long receive, long receivedBytes, long rttMedianUs, long rttMinUs,
                    long send, long sentBytes) {
                super(Descs.Q_SPEEDTEST_REPLY);
                this.device = device;
                this.ms = ms;
                this.receive = receive;
                this.receivedBytes = receivedBytes;
                this.rttMedianUs = rttMedianUs;
                this.rttMinUs = rttMinUs;
                this.send = send;
                this.sentBytes = sentBytes;
            }

            @Override public Object[] wireValues() { return new Object[]{device, ms, receive, receivedBytes, rttMedianUs, rttMinUs, send, sentBytes}; }
        }

        /**
         * Pages its results while also carrying lists of TreeItem, StuckItem and UnshownNode
         * records. epoch, heads and state are byte arrays. deleted, settle and next are nullable
         * Longs, and pending is a nullable Boolean.
         */
        public static final class DebugTree extends Typed {
            public final Long deleted;
            public final byte[] epoch;
            public final byte[] heads;
            public final List<TreeItem> items;
            public final boolean mounted;
            public final Boolean pending;
            public final Long settle;
            public final byte[] state;
            public final List<StuckItem> stuck;
            public final List<UnshownNode> unshown;
            public final boolean more;
            public final Long next;

            DebugTree(Long deleted, byte[] epoch, byte[] heads, List<TreeItem> items, boolean mounted, Boolean pending,
                    Long settle, byte[] state, List<StuckItem> stuck, List<UnshownNode> unshown, boolean more,
                    Long next) {
                super(Descs.Q_DEBUG_TREE_REPLY);
                this.deleted = deleted;
                this.epoch = epoch;
                this.heads = heads;
                this.items = items;
                this.mounted = mounted;
                this.pending = pending;
                this.settle = settle;
                this.state = state;
                this.stuck = stuck;
                this.unshown = unshown;
                this.more = more;
                this.next = next;
            }

            @Override public Object[] wireValues() { return new Object[]{deleted, epoch, heads, items, mounted, pending, settle, state, stuck, unshown, more, next}; }
        }

		/**
		 * Spells the element type Records.Hosting because this reply takes the simple name.
		 * devices is a list of Hostable, can a list of Strings, and whyNot a String.
		 */
		public static final class Hosting extends Typed {
			public final List<String> can;
			public final List<Records.Hosting> hosting;
			public final String whyNot;
			public final List<Hostable> devices;

			Hosting(List<String> can, List<Records.Hosting> hosting, String whyNot, List<Hostable> devices) {
				super(Descs.Q_HOSTING_REPLY);
				this.can = can;
				this.hosting = hosting;
				this.whyNot = whyNot;
				this.devices = devices;
			}

			@Override public Object[] wireValues() {return new Object[]{can, hosting, whyNot, devices};}
		}

		/**
		 * until is a primitive long here, unlike the nullable until of Records.Inspection. token
		 * is a byte array.
		 */
		public static final class InspectOn extends Typed {
			public final byte[] token;
			public final long until;

			InspectOn(byte[] token, long until) {
				super(Descs.Q_INSPECT_ON_REPLY);
				this.token = token;
				this.until = until;
			}

			@Override public Object[] wireValues() {return new Object[]{token, until};}
		}

		/**
		 * A single primitive boolean, wasOn. new InspectOff(true).wireValues() gives {TRUE}.
		 */
		public static final class InspectOff extends Typed {
			public final boolean wasOn;

			InspectOff(boolean wasOn) {
				super(Descs.Q_INSPECT_OFF_REPLY);
				this.wasOn = wasOn;
			}

			@Override public Object[] wireValues() {return new Object[]{wasOn};}
		}

		/**
		 * Thirty fields. entries, myRole, nodes and valid stay nullable Longs as in SpaceHeld,
		 * while epochs and members change from Longs into lists of Epoch and SpaceMember records.
		 * It adds lists of KindCount and ReachNode, Root and Stats records, and pages with more
		 * and next.
		 */
		public static final class InspectSpace extends Typed {
			public final boolean account;
			public final long bytes;
			public final Long conflicts;
			public final Long created;
			public final byte[] creator;
			public final byte[] currentEpoch;
			public final Long entries;
			public final List<Epoch> epochs;
			public final boolean files;
			public final List<byte[]> heads;
			public final byte[] id;
			public final List<KindCount> kinds;
			public final String label;
			public final List<SpaceMember> members;
			public final Long myRole;
			public final Long nodes;
			public final boolean opened;
			public final byte[] owner;
			public final long pending;
			public final Kind profile;
			public final List<ReachNode> reach;
			public final Long rejected;
			public final Root root;
			public final long sealed;
			public final Stats stats;
			public final byte[] successor;
			public final Long unwitnessed;
			public final Long valid;
			public final boolean more;
			public final Long next;

			/**
			 * Thirty parameters on one line. epochs and members share names with SpaceHeld's Long
			 * fields but not their types, so copying a SpaceHeld value straight into one of them
			 * does not compile.
			 */
			InspectSpace(boolean account, long bytes, Long conflicts, Long created, byte[] creator, byte[] currentEpoch, Long entries, List<Epoch> epochs, boolean files, List<byte[]> heads, byte[] id, List<KindCount> kinds, String label, List<SpaceMember> members, Long myRole, Long nodes, boolean opened, byte[] owner, long pending, Kind profile, List<ReachNode> reach, Long rejected, Root root, long sealed, Stats stats, byte[] successor, Long unwitnessed, Long valid, boolean more, Long next) {
				super(Descs.Q_INSPECT_SPACE_REPLY);
				this.account = account;
				this.bytes = bytes;
				this.conflicts = conflicts;
				this.created = created;
				this.creator = creator;
				this.currentEpoch = currentEpoch;
				this.entries = entries;
				this.epochs = epochs;
				this.files = files;
				this.heads = heads;
				this.id = id;
				this.kinds = kinds;
				this.label = label;
				this.members = members;
				this.myRole = myRole;
				this.nodes = nodes;
				this.opened = opened;
				this.owner = owner;
				this.pending = pending;
				this.profile = profile;
				this.reach = reach;
				this.rejected = rejected;
				this.root = root;
				this.sealed = sealed;
				this.stats = stats;
				this.successor = successor;
				this.unwitnessed = unwitnessed;
				this.valid = valid;
				this.more = more;
				this.next = next;
			}

			@Override public Object[] wireValues() {return new Object[]{account, bytes, conflicts, created, creator, currentEpoch, entries, epochs, files, heads, id, kinds, label, members, myRole, nodes, opened, owner, pending, profile, reach, rejected, root, sealed, stats, successor, unwitnessed, valid, more, next};}
		}

		/**
		 * Same leading fields as Node, except that bytes, children, deleteConflict and deleted are
		 * boxed and may be null. history, values and value add NodeHistory, NodeField and Value
		 * records, and special is a String.
		 */
		public static final class InspectNode extends Typed {
			public final Long bytes;
			public final Long children;
			public final Long created;
			public final byte[] createdIn;
			public final byte[] creator;
			public final Boolean deleteConflict;
			public final Boolean deleted;
			public final List<List<Long>> fields;
			public final List<NodeHistory> history;
			public final byte[] id;
			public final Kind kind;
			public final String name;
			public final byte[] parent;
			public final Long position;
			public final String special;
			public final List<NodeField> values;
			public final Value value;
			public final boolean more;
			public final Long next;

			InspectNode(Long bytes, Long children, Long created, byte[] createdIn, byte[] creator, Boolean deleteConflict, Boolean deleted, List<List<Long>> fields, List<NodeHistory> history, byte[] id, Kind kind, String name, byte[] parent, Long position, String special, List<NodeField> values, Value value, boolean more, Long next) {
				super(Descs.Q_INSPECT_NODE_REPLY);
				this.bytes = bytes;
				this.children = children;
				this.created = created;
				this.createdIn = createdIn;
				this.creator = creator;
				this.deleteConflict = deleteConflict;
				this.deleted = deleted;
				this.fields = fields;
				this.history = history;
				this.id = id;
				this.kind = kind;
				this.name = name;
				this.parent = parent;
				this.position = position;
				this.special = special;
				this.values = values;
				this.value = value;
				this.more = more;
				this.next = next;
			}

			@Override public Object[] wireValues() {return new Object[]{bytes, children, created, createdIn, creator, deleteConflict, deleted, fields, history, id, kind, name, parent, position, special, values, value, more, next};}
		}

		/**
		 * Pages a list of Node records, with a primitive long total alongside more and next.
		 */
		public static final class InspectNodes extends Typed {
			public final List<Node> nodes;
			public final long total;
			public final boolean more;
			public final Long next;

			InspectNodes(List<Node> nodes, long total, boolean more, Long next) {
				super(Descs.Q_INSPECT_NODES_REPLY);
				this.nodes = nodes;
				this.total = total;
				this.more = more;
				this.next = next;
			}

			@Override public Object[] wireValues() {return new Object[]{nodes, total, more, next};}
		}

		/**
		 * header, sealed and value are three Value fields in different places. Any one of them can
		 * be passed in another's place without a compile error.
		 */
		public static final class InspectEntry extends Typed {
			public final Boolean accepted;
			public final List<byte[]> children;
			public final byte[] entry;
			public final Value header;
			public final List<Op> ops;
			public final Long position;
			public final Value sealed;
			public final byte[] sealedId;
			public final List<Signature> signatures;
			public final Boolean valid;
			public final Weight weigh;
			public final Value value;
			public final boolean more;
			public final Long next;

			InspectEntry(Boolean accepted, List<byte[]> children, byte[] entry, Value header, List<Op> ops, Long position, Value sealed, byte[] sealedId, List<Signature> signatures, Boolean valid, Weight weigh, Value value, boolean more, Long next) {
				super(Descs.Q_INSPECT_ENTRY_REPLY);
				this.accepted = accepted;
				this.children = children;
				this.entry = entry;
				this.header = header;
				this.ops = ops;
				this.position = position;
				this.sealed = sealed;
				this.sealedId = sealedId;
				this.signatures = signatures;
				this.valid = valid;
				this.weigh = weigh;
				this.value = value;
				this.more = more;
				this.next = next;
			}

			@Override public Object[] wireValues() {return new Object[]{accepted, children, entry, header, ops, position, sealed, sealedId, signatures, valid, weigh, value, more, next};}
		}

		/**
		 * pending is a nullable Long while total is a primitive long, so total is always present.
		 */
		public static final class InspectEntries extends Typed {
			public final List<Entry> entries;
			public final Long pending;
			public final long total;
			public final boolean more;
			public final Long next;

			InspectEntries(List<Entry> entries, Long pending, long total, boolean more, Long next) {
				super(Descs.Q_INSPECT_ENTRIES_REPLY);
				this.entries = entries;
				this.pending = pending;
				this.total = total;
				this.more = more;
				this.next = next;
			}

			@Override public Object[] wireValues() {return new Object[]{entries, pending, total, more, next};}
		}

		/**
		 * attached and entries nest AttachedLog and IdentityEntry lists. stalled is a
		 * List<byte[]>, and value is a Value.
		 */
		public static final class InspectIdentity extends Typed {
			public final List<AttachedLog> attached;
			public final List<IdentityEntry> entries;
			public final byte[] id;
			public final List<byte[]> stalled;
			public final Value value;
			public final boolean more;
			public final Long next;

			InspectIdentity(List<AttachedLog> attached, List<IdentityEntry> entries, byte[] id, List<byte[]> stalled, Value value, boolean more, Long next) {
				super(Descs.Q_INSPECT_IDENTITY_REPLY);
				this.attached = attached;
				this.entries = entries;
				this.id = id;
				this.stalled = stalled;
				this.value = value;
				this.more = more;
				this.next = next;
			}

			@Override public Object[] wireValues() {return new Object[]{attached, entries, id, stalled, value, more, next};}
		}

		/**
		 * store is a Records.Store, the two-long record, because that is the Store in scope here.
		 * Program.Store, which wraps a DataHeld, is a different class.
		 */
		public static final class Inspect extends Typed {
			public final ThisDevice device;
			public final Identity identity;
			public final List<OtherLog> others;
			public final List<SpaceHeld> spaces;
			public final Store store;
			public final String version;
			public final boolean more;
			public final Long next;

			Inspect(ThisDevice device, Identity identity, List<OtherLog> others, List<SpaceHeld> spaces, Store store, String version, boolean more, Long next) {
				super(Descs.Q_INSPECT_REPLY);
				this.device = device;
				this.identity = identity;
				this.others = others;
				this.spaces = spaces;
				this.store = store;
				this.version = version;
				this.more = more;
				this.next = next;
			}

			@Override public Object[] wireValues() {return new Object[]{device, identity, others, spaces, store, version, more, next};}
		}

		/**
		 * Pages a list of Peer records with more and next.
		 */
		public static final class PeerList extends Typed {
			public final List<Peer> peers;
			public final boolean more;
			public final Long next;

			PeerList(List<Peer> peers, boolean more, Long next) {
				super(Descs.Q_PEER_LIST_REPLY);
				this.peers = peers;
				this.more = more;
				this.next = next;
			}

			@Override public Object[] wireValues() {return new Object[]{peers, more, next};}
		}

		/**
		 * A single String, addr.
		 */
		public static final class PeerAdd extends Typed {
			public final String addr;

			PeerAdd(String addr) {
				super(Descs.Q_PEER_ADD_REPLY);
				this.addr = addr;
			}

			@Override public Object[] wireValues() {return new Object[]{addr};}
		}

        /**
         * Shadows Records.Host within Replies, which is why hosts is declared List<Records.Host>.
         * warnings is a list of Strings.
         */
        public static final class Host extends Typed {
            public final List<Records.Host> hosts;
            public final List<String> warnings;

            Host(List<Records.Host> hosts, List<String> warnings) {
                super(Descs.Q_HOST_REPLY);
                this.hosts = hosts;
                this.warnings = warnings;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{hosts, warnings};
            }
        }

		/**
		 * A list of Records.Host, the same element type as Replies.Host.hosts.
		 */
		public static final class HostOff extends Typed {
			public final List<Records.Host> hosts;

			HostOff(List<Records.Host> hosts) {
				super(Descs.Q_HOST_OFF_REPLY);
				this.hosts = hosts;
			}

			@Override public Object[] wireValues() {return new Object[]{hosts};}
		}

		/**
		 * on is a list of Hostable records, devices a list of Strings, and sees a String.
		 */
		public static final class HostOffer extends Typed {
			public final List<String> devices;
			public final String sees;
			public final List<Hostable> on;

			HostOffer(List<String> devices, String sees, List<Hostable> on) {
				super(Descs.Q_HOST_OFFER_REPLY);
				this.devices = devices;
				this.sees = sees;
				this.on = on;
			}

			@Override public Object[] wireValues() {return new Object[]{devices, sees, on};}
		}

		/**
		 * A single primitive boolean, ended.
		 */
		public static final class HostEnd extends Typed {
			public final boolean ended;

			HostEnd(boolean ended) {
				super(Descs.Q_HOST_END_REPLY);
				this.ended = ended;
			}

			@Override public Object[] wireValues() {return new Object[]{ended};}
		}

		/**
		 * A single String, sees.
		 */
		public static final class HostAccept extends Typed {
			public final String sees;

			HostAccept(String sees) {
				super(Descs.Q_HOST_ACCEPT_REPLY);
				this.sees = sees;
			}

			@Override public Object[] wireValues() {return new Object[]{sees};}
		}

        /**
         * Same seven fields, in the same order, as Records.Network, but built with
         * Descs.Q_NETWORK_REPLY. Declaring it makes the simple name Network mean this class
         * throughout Replies.
         */
        public static final class Network extends Typed {
            public final Boolean answered;
            public final boolean ask;
            public final boolean known;
            public final boolean mine;
            public final String name;
            public final String router;
            public final boolean routers;

            Network(final Boolean answered, final boolean ask, final boolean known,
                    final boolean mine, final String name, final String router,
                    final boolean routers) {
                super(Descs.Q_NETWORK_REPLY);
                this.answered = answered;
                this.ask = ask;
                this.known = known;
                this.mine = mine;
                this.name = name;
                this.router = router;
                this.routers = routers;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { this.answered, this.ask, this.known,
                    this.mine, this.name, this.router, this.routers };
            }
        }

		/**
		 * Mirrors Records.Bluetooth field for field under Descs.Q_BLUETOOTH_REPLY, but declares
		 * none of the MODE_ constants; those are reached through Records.Bluetooth.
		 */
		public static final class Bluetooth extends Typed {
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
				super(Descs.Q_BLUETOOTH_REPLY);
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

			@Override public Object[] wireValues() {return new Object[]{available, channelsIn, error, mode, on, psm, radio, recognized, seen, whyNot, windows, tooOld};}
		}

        /**
         * Mirrors Records.Router under Descs.Q_ROUTER_REPLY. network is declared Records.Network
         * because Network alone would mean Replies.Network here.
         */
        public static final class Router extends Typed {
            public final String error;
            public final boolean everywhere;
            public final String external;
            public final List<String> named;
            public final Records.Network network;
            public final boolean on;
            public final String protocol;
            public final Long secondsLeft;
            public final boolean thisDevice;

            Router(final String error, final boolean everywhere,
                   final String external, final List<String> named,
                   final Records.Network network,
                   final boolean on, final String protocol,
                   final Long secondsLeft, final boolean thisDevice) {
                super(Descs.Q_ROUTER_REPLY);
                this.error = error;
                this.everywhere = everywhere;
                this.external = external;
                this.named = named;
                this.network = network;
                this.on = on;
                this.protocol = protocol;
                this.secondsLeft = secondsLeft;
                this.thisDevice = thisDevice;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { this.error, this.everywhere, this.external,
                    this.named, this.network,
                    this.on, this.protocol, this.secondsLeft, this.thisDevice };
            }
        }

		/**
		 * notHeard and stopped are adjacent lists of Strings, so a swap compiles.
		 */
		public static final class RecoverStopWaiting extends Typed {
			public final List<String> notHeard;
			public final List<String> stopped;

			RecoverStopWaiting(List<String> notHeard, List<String> stopped) {
				super(Descs.Q_RECOVER_STOP_WAITING_REPLY);
				this.notHeard = notHeard;
				this.stopped = stopped;
			}

			@Override public Object[] wireValues() {return new Object[]{notHeard, stopped};}
		}

        /**
         * A single list of KeptChange records.
         */
        public static final class RecoverKeptSeen extends Typed {
            public final List<KeptChange> keptChanges;

            RecoverKeptSeen(List<KeptChange> keptChanges) {
                super(Descs.Q_RECOVER_KEPT_SEEN_REPLY);
                this.keptChanges = keptChanges;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{keptChanges};
            }
        }

        /**
         * A group array followed by a list of KeptChange records.
         */
        public static final class RecoverUndo extends Typed {
            public final byte[] group;
            public final List<KeptChange> keptChanges;

            RecoverUndo(byte[] group, List<KeptChange> keptChanges) {
                super(Descs.Q_RECOVER_UNDO_REPLY);
                this.group = group;
                this.keptChanges = keptChanges;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{group, keptChanges};
            }
        }

        /**
         * at is a String here, unlike the Long at of GroupChange and KeptChange.
         */
        public static final class RestoreFromHost extends Typed {
            public final String at;

            RestoreFromHost(String at) {
                super(Descs.Q_RESTORE_FROM_HOST_REPLY);
                this.at = at;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{at};
            }
        }

        /**
         * A list of Records.Host, the same element type as Replies.Host.hosts.
         */
        public static final class RecoverySheet extends Typed {
            public final List<Records.Host> hosts;

            RecoverySheet(List<Records.Host> hosts) {
                super(Descs.Q_RECOVERY_SHEET_REPLY);
                this.hosts = hosts;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{hosts};
            }
        }

        /**
         * kept is a primitive long, and setAside is a list of SetAside records.
         */
        public static final class KeepWork extends Typed {
            public final long kept;
            public final List<SetAside> setAside;

            KeepWork(long kept, List<SetAside> setAside) {
                super(Descs.Q_KEEP_WORK_REPLY);
                this.kept = kept;
                this.setAside = setAside;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{kept, setAside};
            }
        }

        /**
         * account is a primitive boolean. words is a single String here, while
         * Replies.SetupBegin.words is a list.
         */
        public static final class RecoverFinish extends Typed {
            public final boolean account;
            public final List<LostDevice> lostDevices;
            public final List<PairAgain> pairAgain;
            public final String words;
            public final List<String> notHeard;

            RecoverFinish(boolean account, List<LostDevice> lostDevices, List<PairAgain> pairAgain, String words,
                    List<String> notHeard) {
                super(Descs.Q_RECOVER_FINISH_REPLY);
                this.account = account;
                this.lostDevices = lostDevices;
                this.pairAgain = pairAgain;
                this.words = words;
                this.notHeard = notHeard;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{account, lostDevices, pairAgain, words, notHeard};
            }
        }

        /**
         * A single String, fingerprint.
         */
        public static final class RecoverCancel extends Typed {
            public final String fingerprint;

            RecoverCancel(String fingerprint) {
                super(Descs.Q_RECOVER_CANCEL_REPLY);
                this.fingerprint = fingerprint;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{fingerprint};
            }
        }

        /**
         * A single list of LostDevice records.
         */
        public static final class RecoverLostAt extends Typed {
            public final List<LostDevice> lostDevices;

            RecoverLostAt(List<LostDevice> lostDevices) {
                super(Descs.Q_RECOVER_LOST_AT_REPLY);
                this.lostDevices = lostDevices;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{lostDevices};
            }
        }

        /**
         * code and fingerprint are adjacent Strings and can be swapped without a compile error.
         */
        public static final class RecoverInvite extends Typed {
            public final String code;
            public final String fingerprint;

            RecoverInvite(String code, String fingerprint) {
                super(Descs.Q_RECOVER_INVITE_REPLY);
                this.code = code;
                this.fingerprint = fingerprint;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{code, fingerprint};
            }
        }

        /**
         * A fingerprint String and an identity array.
         */
        public static final class RecoverStart extends Typed {
            public final String fingerprint;
            public final byte[] identity;

            RecoverStart(String fingerprint, byte[] identity) {
                super(Descs.Q_RECOVER_START_REPLY);
                this.fingerprint = fingerprint;
                this.identity = identity;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{fingerprint, identity};
            }
        }

        /**
         * Nineteen fields, all boxed or references except underWay, so every other slot may be
         * null. It carries lostDevices, pairAgain, words and notHeard as RecoverFinish does, and
         * keptChanges as RecoverKeptSeen does.
         */
        public static final class Recover extends Typed {
            public final Boolean asked;
            public final Long confirmed;
            public final Long endorsed;
            public final String fingerprint;
            public final Long guardians;
            public final Long held;
            public final Boolean helper;
            public final byte[] identity;
            public final Boolean inEffect;
            public final Long lostAt;
            public final List<LostDevice> lostDevices;
            public final List<PairAgain> pairAgain;
            public final Long proposed;
            public final Long threshold;
            public final boolean underWay;
            public final Boolean finished;
            public final String words;
            public final List<KeptChange> keptChanges;
            public final List<String> notHeard;

            /**
             * confirmed and endorsed are adjacent Longs, as are guardians and held, and proposed
             * and threshold. The compiler catches none of those swaps.
             */
            Recover(Boolean asked, Long confirmed, Long endorsed, String fingerprint, Long guardians, Long held,
                    Boolean helper, byte[] identity, Boolean inEffect, Long lostAt, List<LostDevice> lostDevices,
                    List<PairAgain> pairAgain, Long proposed, Long threshold, boolean underWay, Boolean finished,
                    String words, List<KeptChange> keptChanges, List<String> notHeard) {
                super(Descs.Q_RECOVER_REPLY);
                this.asked = asked;
                this.confirmed = confirmed;
                this.endorsed = endorsed;
                this.fingerprint = fingerprint;
                this.guardians = guardians;
                this.held = held;
                this.helper = helper;
                this.identity = identity;
                this.inEffect = inEffect;
                this.lostAt = lostAt;
                this.lostDevices = lostDevices;
                this.pairAgain = pairAgain;
                this.proposed = proposed;
                this.threshold = threshold;
                this.underWay = underWay;
                this.finished = finished;
                this.words = words;
                this.keptChanges = keptChanges;
                this.notHeard = notHeard;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{asked, confirmed, endorsed, fingerprint, guardians, held, helper, identity,
                        inEffect, lostAt, lostDevices, pairAgain, proposed, threshold, underWay, finished, words,
                        keptChanges, notHeard};
            }
        }

        /**
         * Same six fields, in the same order, as Guarding, GuardingEndorse, GuardingNever and
         * GuardingConfirmChange; the descriptor is the only difference among the five.
         */
        public static final class GuardingConfirm extends Typed {
            public final List<String> accepted;
            public final List<String> asked;
            public final List<Guarded> guarding;
            public final List<String> namedInChange;
            public final long nowMs;
            public final List<NoLongerNeeded> noLongerNeeded;

            GuardingConfirm(List<String> accepted, List<String> asked, List<Guarded> guarding,
                    List<String> namedInChange, long nowMs, List<NoLongerNeeded> noLongerNeeded) {
                super(Descs.Q_GUARDING_CONFIRM_REPLY);
                this.accepted = accepted;
                this.asked = asked;
                this.guarding = guarding;
                this.namedInChange = namedInChange;
                this.nowMs = nowMs;
                this.noLongerNeeded = noLongerNeeded;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{accepted, asked, guarding, namedInChange, nowMs, noLongerNeeded};
            }
        }

        /**
         * Identical in shape to GuardingConfirm, built with Descs.Q_GUARDING_ENDORSE_REPLY.
         */
        public static final class GuardingEndorse extends Typed {
            public final List<String> accepted;
            public final List<String> asked;
            public final List<Guarded> guarding;
            public final List<String> namedInChange;
            public final long nowMs;
            public final List<NoLongerNeeded> noLongerNeeded;

            GuardingEndorse(List<String> accepted, List<String> asked, List<Guarded> guarding,
                    List<String> namedInChange, long nowMs, List<NoLongerNeeded> noLongerNeeded) {
                super(Descs.Q_GUARDING_ENDORSE_REPLY);
                this.accepted = accepted;
                this.asked = asked;
                this.guarding = guarding;
                this.namedInChange = namedInChange;
                this.nowMs = nowMs;
                this.noLongerNeeded = noLongerNeeded;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{accepted, asked, guarding, namedInChange, nowMs, noLongerNeeded};
            }
        }

        /**
         * Two adjacent Strings, caution and name, which can be swapped without a compile error.
         */
        public static final class GuardingCaution extends Typed {
            public final String caution;
            public final String name;

            GuardingCaution(String caution, String name) {
                super(Descs.Q_GUARDING_CAUTION_REPLY);
                this.caution = caution;
                this.name = name;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{caution, name};
            }
        }

        /**
         * Identical in shape to GuardingConfirm, built with Descs.Q_GUARDING_NEVER_REPLY.
         */
        public static final class GuardingNever extends Typed {
            public final List<String> accepted;
            public final List<String> asked;
            public final List<Guarded> guarding;
            public final List<String> namedInChange;
            public final long nowMs;
            public final List<NoLongerNeeded> noLongerNeeded;

            GuardingNever(List<String> accepted, List<String> asked, List<Guarded> guarding,
                    List<String> namedInChange, long nowMs, List<NoLongerNeeded> noLongerNeeded) {
                super(Descs.Q_GUARDING_NEVER_REPLY);
                this.accepted = accepted;
                this.asked = asked;
                this.guarding = guarding;
                this.namedInChange = namedInChange;
                this.nowMs = nowMs;
                this.noLongerNeeded = noLongerNeeded;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{accepted, asked, guarding, namedInChange, nowMs, noLongerNeeded};
            }
        }

        /**
         * Identical in shape to GuardingConfirm, built with Descs.Q_GUARDING_CONFIRM_CHANGE_REPLY.
         */
        public static final class GuardingConfirmChange extends Typed {
            public final List<String> accepted;
            public final List<String> asked;
            public final List<Guarded> guarding;
            public final List<String> namedInChange;
            public final long nowMs;
            public final List<NoLongerNeeded> noLongerNeeded;

            GuardingConfirmChange(List<String> accepted, List<String> asked, List<Guarded> guarding,
                    List<String> namedInChange, long nowMs, List<NoLongerNeeded> noLongerNeeded) {
                super(Descs.Q_GUARDING_CONFIRM_CHANGE_REPLY);
                this.accepted = accepted;
                this.asked = asked;
                this.guarding = guarding;
                this.namedInChange = namedInChange;
                this.nowMs = nowMs;
                this.noLongerNeeded = noLongerNeeded;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{accepted, asked, guarding, namedInChange, nowMs, noLongerNeeded};
            }
        }

        /**
         * already is a primitive boolean, name a String and persona a byte array.
         */
        public static final class GuardingAccept extends Typed {
            public final boolean already;
            public final String name;
            public final byte[] persona;

            GuardingAccept(boolean already, String name, byte[] persona) {
                super(Descs.Q_GUARDING_ACCEPT_REPLY);
                this.already = already;
                this.name = name;
                this.persona = persona;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{already, name, persona};
            }
        }

        /**
         * code and name are adjacent Strings and can be swapped without a compile error.
         */
        public static final class GuardingInvite extends Typed {
            public final String code;
            public final String name;

            GuardingInvite(String code, String name) {
                super(Descs.Q_GUARDING_INVITE_REPLY);
                this.code = code;
                this.name = name;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{code, name};
            }
        }

        /**
         * accepted, asked and namedInChange are lists of Strings, the first two adjacent. nowMs is
         * the one primitive.
         */
        public static final class Guarding extends Typed {
            public final List<String> accepted;
            public final List<String> asked;
            public final List<Guarded> guarding;
            public final List<String> namedInChange;
            public final long nowMs;
            public final List<NoLongerNeeded> noLongerNeeded;

            Guarding(List<String> accepted, List<String> asked, List<Guarded> guarding,
                    List<String> namedInChange, long nowMs, List<NoLongerNeeded> noLongerNeeded) {
                super(Descs.Q_GUARDING_REPLY);
                this.accepted = accepted;
                this.asked = asked;
                this.guarding = guarding;
                this.namedInChange = namedInChange;
                this.nowMs = nowMs;
                this.noLongerNeeded = noLongerNeeded;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{accepted, asked, guarding, namedInChange, nowMs, noLongerNeeded};
            }
        }

        /**
         * A single String, name.
         */
        public static final class GuardiansAsk extends Typed {
            public final String name;

            GuardiansAsk(String name) {
                super(Descs.Q_GUARDIANS_ASK_REPLY);
                this.name = name;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{name};
            }
        }

        /**
         * delay and threshold are primitive longs and pending a primitive boolean, so unlike
         * GuardianChange nothing numeric here is nullable.
         */
        public static final class GuardiansSet extends Typed {
            public final long delay;
            public final String delayText;
            public final List<String> names;
            public final boolean pending;
            public final long threshold;

            GuardiansSet(long delay, String delayText, List<String> names, boolean pending, long threshold) {
                super(Descs.Q_GUARDIANS_SET_REPLY);
                this.delay = delay;
                this.delayText = delayText;
                this.names = names;
                this.pending = pending;
                this.threshold = threshold;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{delay, delayText, names, pending, threshold};
            }
        }

        /**
         * Twelve fields. asked, copyFull, names and ready are lists of Strings; changes and
         * recoveries nest GuardianChange and Recovery records. data and frozen are primitive
         * booleans.
         */
        public static final class Guardians extends Typed {
            public final List<String> asked;
            public final List<GuardianChange> changes;
            public final List<String> copyFull;
            public final boolean data;
            public final long delay;
            public final String delayText;
            public final boolean frozen;
            public final long guardians;
            public final List<String> names;
            public final List<String> ready;
            public final List<Recovery> recoveries;
            public final long threshold;

            Guardians(List<String> asked, List<GuardianChange> changes, List<String> copyFull, boolean data,
                    long delay, String delayText, boolean frozen, long guardians, List<String> names, List<String> ready,
                    List<Recovery> recoveries, long threshold) {
                super(Descs.Q_GUARDIANS_REPLY);
                this.asked = asked;
                this.changes = changes;
                this.copyFull = copyFull;
                this.data = data;
                this.delay = delay;
                this.delayText = delayText;
                this.frozen = frozen;
                this.guardians = guardians;
                this.names = names;
                this.ready = ready;
                this.recoveries = recoveries;
                this.threshold = threshold;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{asked, changes, copyFull, data, delay, delayText, frozen, guardians, names, ready,
                        recoveries, threshold};
            }
        }

        /**
         * Twelve fields. entries, skeletons, byId and bytes are four longs in a row. space and
         * checkpoint are arrays, and light, started, fetching and noFullHolder are primitive
         * booleans.
         */
        public static final class Light extends Typed {
            public final byte[] space;
            public final boolean light;
            public final boolean started;
            public final byte[] checkpoint;
            public final long entries;
            public final long skeletons;
            public final long byId;
            public final long bytes;
            public final String stale;
            public final boolean fetching;
            public final List<String> fullHolders;
            public final boolean noFullHolder;

            Light(byte[] space, boolean light, boolean started, byte[] checkpoint, long entries, long skeletons,
                    long byId, long bytes, String stale, boolean fetching, List<String> fullHolders,
                    boolean noFullHolder) {
                super(Descs.Q_LIGHT_REPLY);
                this.space = space;
                this.light = light;
                this.started = started;
                this.checkpoint = checkpoint;
                this.entries = entries;
                this.skeletons = skeletons;
                this.byId = byId;
                this.bytes = bytes;
                this.stale = stale;
                this.fetching = fetching;
                this.fullHolders = fullHolders;
                this.noFullHolder = noFullHolder;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{space, light, started, checkpoint, entries, skeletons, byId, bytes, stale, fetching,
                        fullHolders, noFullHolder};
            }
        }

        /**
         * Three longs, bytes, left and objects. In FreeSpace, by contrast, left is a nullable
         * Long.
         */
        public static final class HistoryEmpty extends Typed {
            public final long bytes;
            public final long left;
            public final long objects;

            HistoryEmpty(long bytes, long left, long objects) {
                super(Descs.Q_HISTORY_EMPTY_REPLY);
                this.bytes = bytes;
                this.left = left;
                this.objects = objects;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{bytes, left, objects};
            }
        }

        /**
         * Pages a list of Records.SpaceUsage, spelled in full because this reply shares the name.
         */
        public static final class SpaceUsage extends Typed {
            public final List<Records.SpaceUsage> spaces;
            public final boolean more;
            public final Long next;

            SpaceUsage(List<Records.SpaceUsage> spaces, boolean more, Long next) {
                super(Descs.Q_SPACE_USAGE_REPLY);
                this.spaces = spaces;
                this.more = more;
                this.next = next;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{spaces, more, next};
            }
        }

        /**
         * bytes and objects are primitive longs. deleted and unchecked are nullable Booleans and
         * left a nullable Long, while onlyHere nests an OnlyHere.
         */
        public static final class FreeSpace extends Typed {
            public final long bytes;
            public final Boolean deleted;
            public final Long left;
            public final long objects;
            public final OnlyHere onlyHere;
            public final Boolean unchecked;
            public final List<String> unsure;

            FreeSpace(long bytes, Boolean deleted, Long left, long objects, OnlyHere onlyHere, Boolean unchecked,
                    List<String> unsure) {
                super(Descs.Q_FREE_SPACE_REPLY);
                this.bytes = bytes;
                this.deleted = deleted;
                this.left = left;
                this.objects = objects;
                this.onlyHere = onlyHere;
                this.unchecked = unchecked;
                this.unsure = unsure;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{bytes, deleted, left, objects, onlyHere, unchecked, unsure};
            }
        }

        /**
         * A single String, keep.
         */
        public static final class KeepOld extends Typed {
            public final String keep;

            KeepOld(String keep) {
                super(Descs.Q_KEEP_OLD_REPLY);
                this.keep = keep;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{keep};
            }
        }

        /**
         * A single String, retention, stored as given.
         */
        public static final class Retention extends Typed {
            public final String retention;

            Retention(String retention) {
                super(Descs.Q_RETENTION_REPLY);
                this.retention = retention;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{retention};
            }
        }

        /**
         * onDemand then path; the same shape as Pin, under its own descriptor.
         */
        public static final class Unpin extends Typed {
            public final boolean onDemand;
            public final String path;

            Unpin(boolean onDemand, String path) {
                super(Descs.Q_UNPIN_REPLY);
                this.onDemand = onDemand;
                this.path = path;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{onDemand, path};
            }
        }

        /**
         * onDemand then path; the same shape as Unpin, under Descs.Q_PIN_REPLY.
         */
        public static final class Pin extends Typed {
            public final boolean onDemand;
            public final String path;

            Pin(boolean onDemand, String path) {
                super(Descs.Q_PIN_REPLY);
                this.onDemand = onDemand;
                this.path = path;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{onDemand, path};
            }
        }

        /**
         * A path String and a primitive long version.
         */
        public static final class Restore extends Typed {
            public final String path;
            public final long version;

            Restore(String path, long version) {
                super(Descs.Q_RESTORE_REPLY);
                this.path = path;
                this.version = version;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{path, version};
            }
        }

        /**
         * A path alone. Copy, Remove, Move, Mkdir, Put and Mount share this one-String shape under
         * their own descriptors.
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

        /**
         * from and text are Strings, here a nullable Boolean and seconds a nullable Long.
         */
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
         * Pages a list of Conflict records with more and next.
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

        /**
         * path comes first, then a list of Version records, then more and next.
         */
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

        /**
         * A single path String, built with Descs.Q_COPY_REPLY.
         */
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

        /**
         * A single path String, built with Descs.Q_REMOVE_REPLY.
         */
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

        /**
         * A single path String, built with Descs.Q_MOVE_REPLY.
         */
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

        /**
         * A single path String, built with Descs.Q_MKDIR_REPLY.
         */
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

        /**
         * A single path String, built with Descs.Q_PUT_REPLY.
         */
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
         * path then a primitive long size; SaveAttachment has the same two fields.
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

        /**
         * A single primitive long, entries.
         */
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

        /**
         * A single path String, built with Descs.Q_MOUNT_REPLY.
         */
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

        /**
         * message is a primitive boolean and path a String.
         */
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
         * Pages a list of Records.File, with path and a nested Place ahead of more and next.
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
         * Pages groups while also returning offers and rejoin lists. more and next sit between
         * offers and rejoin, not at the end.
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

        /**
         * A group array and a name String.
         */
        public static final class GroupCreate extends Typed {
            public final byte[] group;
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

        /**
         * shared and waiting are adjacent nullable Booleans that can be swapped without a compile
         * error.
         */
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

        /**
         * A single list of Strings, admins.
         */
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
         * Shadows Records.GroupReach inside Replies: three nullable Booleans, shared, waiting and
         * takenOut.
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

        /**
         * group and was are arrays separated by leftOut, a List<byte[]>.
         */
        public static final class GroupRemove extends Typed {
            public final byte[] group;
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
         * Pages a list of Member records, with group and name around it.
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

        /**
         * A single nullable Boolean, asked.
         */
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

        /**
         * group and was are adjacent byte arrays and can be swapped without a compile error.
         */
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

        /**
         * A single primitive long, posted.
         */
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

        /**
         * A single primitive long, kept.
         */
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

        /**
         * admins is a list of Strings, chooseAdmin a primitive boolean, and relayedFor a list of
         * RelayedFor records.
         */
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

        /**
         * A group array and a name String.
         */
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

        /**
         * call is declared Records.Call because Call here means this reply. ended is a
         * Records.CallEnded, and either may be null.
         */
        public static final class Call extends Typed {
            public final Records.Call call;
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

        /**
         * A single primitive long, devices.
         */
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

        /**
         * Pages with a byte array next rather than the nullable Long that the other paging replies
         * use, so code that handles next across replies cannot assume it is a number.
         */
        public static final class Messages extends Typed {
            public final byte[] group;
            public final List<Message> messages;
            public final String name;
            public final boolean more;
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

        /**
         * Pages a list of Conversation records with more and next.
         */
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

        /**
         * Pages a list of Invitation records with more and next.
         */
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

        /**
         * Pages a list of Introduction records with more and next.
         */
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
         * A name String and a recoveryOf array.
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

        /**
         * Has IntroductionAccept's name and recoveryOf, plus a nullable Boolean, again.
         */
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

        /**
         * A single String, code.
         */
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

        /**
         * A single primitive boolean, on.
         */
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
         * kept and marked are adjacent primitive booleans and can be swapped without a compile
         * error; why is a String.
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

        /**
         * path then a primitive long size; the same shape as Save.
         */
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

        /**
         * A single nullable Boolean, reachable.
         */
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

        /**
         * Twenty-five fields. router is declared Records.Router. lastLook, nearbyTries and
         * sessions are all List<Step>, and theirReach and yourReach are both List<ReachSeen>, so
         * those can be swapped without a compile error; nearby nests a Nearby record.
         */
        public static final class ContactStatus extends Typed {
            public final List<ContactsDevice> devices;
            public final boolean directSessions;
            public final byte[] identity;
            public final Long inUseForS;
            public final boolean introductions;
            public final List<Step> lastLook;
            public final long lookEveryS;
            public final String lookedFor;
            public final Long lookedSAgo;
            public final boolean looking;
            public final Long lookingSince;
            public final long looksWithoutSession;
            public final String name;
            public final Nearby nearby;
            public final List<Step> nearbyTries;
            public final boolean own;
            public final boolean refused;
            public final Records.Router router;
            public final List<Step> sessions;
            public final String suggested;
            public final List<ReachSeen> theirReach;
            public final boolean trusted;
            public final List<ReachSeen> yourReach;
            public final boolean more;
            public final Long next;

            /**
             * inUseForS, lookedSAgo and lookingSince are nullable Longs, while lookEveryS and
             * looksWithoutSession are primitive longs. The last two parameters, more and next, are
             * the paging pair.
             */
            ContactStatus(final List<ContactsDevice> devices,
                          final boolean directSessions, final byte[] identity,
                          final Long inUseForS, final boolean introductions,
                          final List<Step> lastLook, final long lookEveryS,
                          final String lookedFor, final Long lookedSAgo,
                          final boolean looking, final Long lookingSince,
                          final long looksWithoutSession, final String name,
                          final Nearby nearby, final List<Step> nearbyTries,
                          final boolean own, final boolean refused,
                          final Records.Router router, final List<Step> sessions,
                          final String suggested,
                          final List<ReachSeen> theirReach, final boolean trusted,
                          final List<ReachSeen> yourReach,
                          final boolean more, final Long next) {
                super(Descs.Q_CONTACT_STATUS_REPLY);
                this.devices = devices;
                this.directSessions = directSessions;
                this.identity = identity;
                this.inUseForS = inUseForS;
                this.introductions = introductions;
                this.lastLook = lastLook;
                this.lookEveryS = lookEveryS;
                this.lookedFor = lookedFor;
                this.lookedSAgo = lookedSAgo;
                this.looking = looking;
                this.lookingSince = lookingSince;
                this.looksWithoutSession = looksWithoutSession;
                this.name = name;
                this.nearby = nearby;
                this.nearbyTries = nearbyTries;
                this.own = own;
                this.refused = refused;
                this.router = router;
                this.sessions = sessions;
                this.suggested = suggested;
                this.theirReach = theirReach;
                this.trusted = trusted;
                this.yourReach = yourReach;
                this.more = more;
                this.next = next;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { this.devices, this.directSessions,
                    this.identity, this.inUseForS, this.introductions,
                    this.lastLook, this.lookEveryS, this.lookedFor,
                    this.lookedSAgo, this.looking, this.lookingSince,
                    this.looksWithoutSession, this.name, this.nearby,
                    this.nearbyTries, this.own, this.refused, this.router,
                    this.sessions, this.suggested, this.theirReach,
                    this.trusted, this.yourReach, this.more, this.next };
            }
        }

        /**
         * Shadows Records.Contact inside Replies. reach is a list of GroupShown, own is a nullable
         * Boolean, and the other five fields are Strings.
         */
        public static final class Contact extends Typed {
            public final String category;
            public final String name;
            public final Boolean own;
            public final String picture;
            public final List<GroupShown> reach;
            public final String suggested;
            public final String named;

            Contact(final String category, final String name, final Boolean own,
                    final String picture,
                    final List<GroupShown> reach, final String suggested,
                    final String named) {
                super(Descs.Q_CONTACT_REPLY);
                this.category = category;
                this.name = name;
                this.own = own;
                this.picture = picture;
                this.reach = reach;
                this.suggested = suggested;
                this.named = named;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { this.category, this.name, this.own,
                    this.picture,
                    this.reach, this.suggested, this.named };
            }
        }

        /** The contact list. */
        public static final class Contacts extends Typed {
            /**
             * Declares Records.Contact in full because Replies.Contact shadows it. Pages with more
             * and next.
             */
            public final List<Records.Contact> contacts;
            public final boolean more;
            public final Long next;

            Contacts(final List<Records.Contact> contacts, final boolean more,
                     final Long next) {
                super(Descs.Q_CONTACTS_REPLY);
                this.contacts = contacts;
                this.more = more;
                this.next = next;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { this.contacts, this.more, this.next };
            }
        }

        /**
         * A single String, name.
         */
        public static final class PairType extends Typed {
            public final String name;

            PairType(final String name) {
                super(Descs.Q_PAIR_TYPE_REPLY);
                this.name = name;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { this.name };
            }
        }

        /** One pairing session; {@code state} holds one of the STATE_ values,
         *  {@code power} one of the POWER_ values. */
        public static final class PairStatus extends Typed {
            /**
             * Two POWER_ words and five STATE_ words. The constructor stores power and state
             * without checking them against these.
             */
            public static final String POWER_ADMIN = "admin";
            public static final String POWER_DEVICE = "device";
            public static final String STATE_FAILED = "failed";
            public static final String STATE_IDLE = "idle";
            public static final String STATE_JOINED = "joined";
            public static final String STATE_JOINING = "joining";
            public static final String STATE_SHOWING = "showing";
            /**
             * Same fields as Records.Pairing plus files, a nullable Boolean placed between error
             * and state.
             */
            public final String admin;
            public final String code;
            public final String error;
            public final Boolean files;
            public final String state;
            public final String power;

            PairStatus(final String admin, final String code, final String error,
                       final Boolean files,
                       final String state, final String power) {
                super(Descs.Q_PAIR_STATUS_REPLY);
                this.admin = admin;
                this.code = code;
                this.error = error;
                this.files = files;
                this.state = state;
                this.power = power;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { this.admin, this.code, this.error,
                    this.files, this.state,
                    this.power };
            }
        }

        /**
         * addrs is a list of Strings and code a String.
         */
        public static final class PairShow extends Typed {
            public final List<String> addrs;
            public final String code;

            PairShow(final List<String> addrs, final String code) {
                super(Descs.Q_PAIR_SHOW_REPLY);
                this.addrs = addrs;
                this.code = code;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { this.addrs, this.code };
            }
        }

        /**
         * dropped is a primitive long and name a String.
         */
        public static final class RemoveDevice extends Typed {
            public final long dropped;
            public final String name;

            RemoveDevice(final long dropped, final String name) {
                super(Descs.Q_REMOVE_DEVICE_REPLY);
                this.dropped = dropped;
                this.name = name;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { this.dropped, this.name };
            }
        }

        /** The rename verb's answer. */
        public static final class DeviceRename extends Typed {
            /**
             * A key array and a name String, in that wire order.
             */
            public final byte[] key;
            public final String name;

            DeviceRename(final byte[] key, final String name) {
                super(Descs.Q_DEVICE_RENAME_REPLY);
                this.key = key;
                this.name = name;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { this.key, this.name };
            }
        }

        /**
         * Pages a list of Records.Device with more and next.
         */
        public static final class Devices extends Typed {
            public final List<Device> devices;
            public final boolean more;
            public final Long next;

            Devices(final List<Device> devices, final boolean more,
                    final Long next) {
                super(Descs.Q_DEVICES_REPLY);
                this.devices = devices;
                this.more = more;
                this.next = next;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { this.devices, this.more, this.next };
            }
        }

        /**
         * A name String and a primitive boolean, set.
         */
        public static final class Me extends Typed {
            public final String name;
            public final boolean set;

            Me(final String name, final boolean set) {
                super(Descs.Q_ME_REPLY);
                this.name = name;
                this.set = set;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { this.name, this.set };
            }
        }

        /**
         * device and name are adjacent Strings and can be swapped without a compile error.
         */
        public static final class SetupFinish extends Typed {
            public final String device;
            public final String name;

            SetupFinish(final String device, final String name) {
                super(Descs.Q_SETUP_FINISH_REPLY);
                this.device = device;
                this.name = name;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { this.device, this.name };
            }
        }

        /**
         * ask is a List<Long> and words a List<String>, both kept as passed.
         */
        public static final class SetupBegin extends Typed {
            public final List<Long> ask;
            public final List<String> words;

            SetupBegin(final List<Long> ask, final List<String> words) {
                super(Descs.Q_SETUP_BEGIN_REPLY);
                this.ask = ask;
                this.words = words;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { this.ask, this.words };
            }
        }

        /**
         * A single primitive long, checking, the same shape as Wake.
         */
        public static final class NetworkChanged extends Typed {
            public final long checking;

            NetworkChanged(final long checking) {
                super(Descs.Q_NETWORK_CHANGED_REPLY);
                this.checking = checking;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { this.checking };
            }
        }

        /**
         * Same three fields as Records.Conditions, under Descs.Q_CONDITIONS_REPLY.
         */
        public static final class Conditions extends Typed {
            public final boolean helps;
            public final boolean metered;
            public final Boolean pluggedIn;

            Conditions(final boolean helps, final boolean metered,
                       final Boolean pluggedIn) {
                super(Descs.Q_CONDITIONS_REPLY);
                this.helps = helps;
                this.metered = metered;
                this.pluggedIn = pluggedIn;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { this.helps, this.metered,
                    this.pluggedIn };
            }
        }

        /**
         * Thirty-seven fields. It spells out Records.Bluetooth, Records.Conditions,
         * Records.Network and Records.Router because Replies declares its own classes with those
         * names. more and next are followed by redial and alwaysOn.
         */
        public static final class Status extends Typed {
            public final Records.Bluetooth bluetooth;
            public final long carryingCalls;
            public final Records.Conditions conditions;
            public final long conflicts;
            public final Copies copies;
            public final List<Device> devices;
            public final boolean filesReady;
            public final String home;
            public final Long hosts;
            public final byte[] identity;
            public final byte[] identityId;
            public final Inspection inspection;
            public final List<String> leftBehind;
            public final String listen;
            public final String mount;
            public final String mountUnavailable;
            public final String mounted;
            public final Long movedFrom;
            public final String name;
            public final Records.Network network;
            public final long notSaved;
            public final long notSavedUndone;
            public final OldVersions old;
            public final Pairing pairing;
            public final List<String> peers;
            public final boolean pendingChanges;
            public final Progress progress;
            public final boolean readMarkers;
            public final boolean removed;
            public final String retention;
            public final Records.Router router;
            public final List<Space> spaces;
            public final long uptimeS;
            public final boolean more;
            public final Long next;
            public final Redial redial;
            public final List<String> alwaysOn;

            /**
             * listen, mount, mountUnavailable and mounted are four Strings in a row, and notSaved
             * and notSavedUndone are adjacent longs, so swaps among them compile.
             */
            Status(final Records.Bluetooth bluetooth, final long carryingCalls,
                   final Records.Conditions conditions, final long conflicts,
                   final Copies copies,
                   final List<Device> devices, final boolean filesReady,
                   final String home,
                   final Long hosts, final byte[] identity,
                   final byte[] identityId, final Inspection inspection,
                   final List<String> leftBehind,
                   final String listen, final String mount,
                   final String mountUnavailable,
                   final String mounted, final Long movedFrom,
                   final String name,
                   final Records.Network network,
                   final long notSaved, final long notSavedUndone,
                   final OldVersions old,
                   final Pairing pairing, final List<String> peers,
                   final boolean pendingChanges,
                   final Progress progress, final boolean readMarkers,
                   final boolean removed,
                   final String retention, final Records.Router router,
                   final List<Space> spaces,
                   final long uptimeS, final boolean more, final Long next,
                   final Redial redial, final List<String> alwaysOn) {
                super(Descs.Q_STATUS_REPLY);
                this.bluetooth = bluetooth;
                this.carryingCalls = carryingCalls;
                this.conditions = conditions;
                this.conflicts = conflicts;
                this.copies = copies;
                this.devices = devices;
                this.filesReady = filesReady;
                this.home = home;
                this.hosts = hosts;
                this.identity = identity;
                this.identityId = identityId;
                this.inspection = inspection;
                this.leftBehind = leftBehind;
                this.listen = listen;
                this.mount = mount;
                this.mountUnavailable = mountUnavailable;
                this.mounted = mounted;
                this.movedFrom = movedFrom;
                this.name = name;
                this.network = network;
                this.notSaved = notSaved;
                this.notSavedUndone = notSavedUndone;
                this.old = old;
                this.pairing = pairing;
                this.peers = peers;
                this.pendingChanges = pendingChanges;
                this.progress = progress;
                this.readMarkers = readMarkers;
                this.removed = removed;
                this.retention = retention;
                this.router = router;
                this.spaces = spaces;
                this.uptimeS = uptimeS;
                this.more = more;
                this.next = next;
                this.redial = redial;
                this.alwaysOn = alwaysOn;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { this.bluetooth, this.carryingCalls,
                    this.conditions, this.conflicts, this.copies,
                    this.devices, this.filesReady,
                    this.home, this.hosts, this.identity, this.identityId,
                    this.inspection,
                    this.leftBehind, this.listen, this.mount,
                    this.mountUnavailable,
                    this.mounted, this.movedFrom, this.name, this.network,
                    this.notSaved,
                    this.notSavedUndone, this.old, this.pairing, this.peers,
                    this.pendingChanges, this.progress, this.readMarkers,
                    this.removed,
                    this.retention, this.router, this.spaces, this.uptimeS,
                    this.more,
                    this.next, this.redial, this.alwaysOn };
            }
        }

        /**
         * api is a long and version a String, the same types as Records.VERSION and MIN_SERVICE.
         */
        public static final class Hello extends Typed {
            public final long api;
            public final String version;

            Hello(final long api, final String version) {
                super(Descs.Q_HELLO_REPLY);
                this.api = api;
                this.version = version;
            }

            @Override
            public Object[] wireValues() {
                return new Object[] { this.api, this.version };
            }
        }
    }

    // The bridge

    public static final long BRIDGE_VERSION = 1;

    /**
     * 16384, which is 16 × 1024 and one sixteenth of MAX_MESSAGE.
     */
    public static final int MAX_BRIDGE_MESSAGE = 16384;

    /**
     * Asks, client to bridge
     */
    public static final class BridgeAsks {
        /**
         * Private. BridgeAsks groups KINDS and nine records with public constructors.
         */
        private BridgeAsks() {}

        /**
         * Nine descriptors, one per nested record, in the same order as the declarations below.
         */
        public static final MessageDesc<?>[] KINDS = {
                Descs.BA_ACCEPTED, Descs.BA_REFUSED, Descs.BA_LISTEN, Descs.BA_UNLISTEN,
                Descs.BA_ADVERTISE, Descs.BA_UNADVERTISE, Descs.BA_SCAN, Descs.BA_UNSCAN,
                Descs.BA_CONNECT,
        };

        /**
         * A single long, version. BridgeSays.Control carries a version long too.
         */
        public static final class Accepted extends Typed {
            public final long version;

            public Accepted(long version) {
                super(Descs.BA_ACCEPTED);
                this.version = version;
            }

            @Override public Object[] wireValues() { return new Object[]{version}; }
        }

        /**
         * A version long and a why String.
         */
        public static final class Refused extends Typed {
            public final long version;
            public final String why;

            public Refused(long version, String why) {
                super(Descs.BA_REFUSED);
                this.version = version;
                this.why = why;
            }

            @Override public Object[] wireValues() { return new Object[]{version, why}; }
        }

        /**
         * Listen for incoming connections
         */
        public static final class Listen extends Typed {
            /**
             * No fields, so wireValues returns an empty array.
             */
            public Listen() { super(Descs.BA_LISTEN); }

            @Override public Object[] wireValues() { return new Object[]{}; }
        }

        /**
         * Stop listening for incoming connections
         */
        public static final class Unlisten extends Typed {
            /**
             * No fields, so wireValues returns an empty array.
             */
            public Unlisten() { super(Descs.BA_UNLISTEN); }

            @Override public Object[] wireValues() { return new Object[]{}; }
        }

        /**
         * Start advertising
         */
        public static final class Advertise extends Typed {
            /**
             * A single data array, kept by reference.
             */
            public final byte[] data;

            public Advertise(byte[] data) {
                super(Descs.BA_ADVERTISE);
                this.data = data;
            }

            @Override public Object[] wireValues() { return new Object[]{data}; }
        }

        /**
         * Stop advertising
         */
        public static final class Unadvertise extends Typed {
            /**
             * No fields, so wireValues returns an empty array.
             */
            public Unadvertise() { super(Descs.BA_UNADVERTISE); }

            @Override public Object[] wireValues() { return new Object[]{}; }
        }

        /**
         * Start scanning
         */
        public static final class Scan extends Typed {
            /**
             * No fields, so wireValues returns an empty array.
             */
            public Scan() { super(Descs.BA_SCAN); }

            @Override public Object[] wireValues() { return new Object[]{}; }
        }

        /**
         * Stop scanning
         */
        public static final class Unscan extends Typed {
            /**
             * No fields, so wireValues returns an empty array.
             */
            public Unscan() { super(Descs.BA_UNSCAN); }

            @Override public Object[] wireValues() { return new Object[]{}; }
        }

        /**
         * Connect to peer device
         */
        public static final class Connect extends Typed {
            /**
             * The fields are declared addr, random, id, psm, but the constructor takes addr, id,
             * psm, random, and wireValues follows the constructor, not the declaration order. id
             * and psm are adjacent longs and can be swapped without a compile error.
             */
            public final byte[] addr;
            public final boolean random;
            public final long id;
            public final long psm;

            public Connect(byte[] addr, long id, long psm, boolean random) {
                super(Descs.BA_CONNECT);
                this.addr = addr;
                this.id = id;
                this.psm = psm;
                this.random = random;
            }

            @Override public Object[] wireValues() { return new Object[]{addr, id, psm, random}; }
        }
    }

    /**
     * Says, bridge to client
     */
    public static final class BridgeSays {
        /**
         * Private. BridgeSays groups KINDS and ten records with public constructors.
         */
        private BridgeSays() {}

        /**
         * Ten descriptors, one per nested record, in declaration order.
         */
        public static final MessageDesc<?>[] KINDS = {
                Descs.BS_CONTROL, Descs.BS_CHANNEL, Descs.BS_INCOMING, Descs.BS_STATE,
                Descs.BS_LISTENING, Descs.BS_LISTEN_FAILED, Descs.BS_SEEN,
                Descs.BS_CONNECT_FAILED, Descs.BS_ADVERTISE_FAILED, Descs.BS_SCAN_FAILED,
        };

        /**
         * A single long, version. new Control(1).wireValues() gives {1L}.
         */
        public static final class Control extends Typed {
            public final long version;

            public Control(long version) {
                super(Descs.BS_CONTROL);
                this.version = version;
            }

            @Override public Object[] wireValues() { return new Object[]{version}; }
        }

        /**
         * A single long, id.
         */
        public static final class Channel extends Typed {
            public final long id;

            public Channel(long id) {
                super(Descs.BS_CHANNEL);
                this.id = id;
            }

            @Override public Object[] wireValues() { return new Object[]{id}; }
        }

        /**
         * A peer connected to the device
         */
        public static final class Incoming extends Typed {
            /**
             * An addr array and a primitive boolean, random.
             */
            public final byte[] addr;
            public final boolean random;

            public Incoming(byte[] addr, boolean random) {
                super(Descs.BS_INCOMING);
                this.addr = addr;
                this.random = random;
            }

            @Override public Object[] wireValues() { return new Object[]{addr, random}; }
        }

        /**
         * extended is a primitive boolean and whyNot a String.
         */
        public static final class State extends Typed {
            public final boolean extended;
            public final String whyNot;

            public State(boolean extended, String whyNot) {
                super(Descs.BS_STATE);
                this.extended = extended;
                this.whyNot = whyNot;
            }

            @Override public Object[] wireValues() { return new Object[]{extended, whyNot}; }
        }

        /** Listening on psm */
        public static final class Listening extends Typed {
            /**
             * A single long, psm.
             */
            public final long psm;

            public Listening(long psm) {
                super(Descs.BS_LISTENING);
                this.psm = psm;
            }

            @Override public Object[] wireValues() { return new Object[]{psm}; }
        }

        /** The listener did not come up */
        public static final class ListenFailed extends Typed {
            /**
             * A single String, why.
             */
            public final String why;

            public ListenFailed(String why) {
                super(Descs.BS_LISTEN_FAILED);
                this.why = why;
            }

            @Override public Object[] wireValues() { return new Object[]{why}; }
        }

        /**
         * Something nearby was seen advertising
         */
        public static final class Seen extends Typed {
            /**
             * The fields are declared addr, random, data, but the constructor and wireValues both
             * use addr, data, random. addr and data are adjacent arrays and can be swapped without
             * a compile error.
             */
            public final byte[] addr;
            public final boolean random;
            public final byte[] data;

            public Seen(byte[] addr, byte[] data, boolean random) {
                super(Descs.BS_SEEN);
                this.addr = addr;
                this.data = data;
                this.random = random;
            }

            @Override public Object[] wireValues() { return new Object[]{addr, data, random}; }
        }

        /**
         * The connect identified by id failed
         */
        public static final class ConnectFailed extends Typed {
            /**
             * A long id and a why String.
             */
            public final long id;
            public final String why;

            public ConnectFailed(long id, String why) {
                super(Descs.BS_CONNECT_FAILED);
                this.id = id;
                this.why = why;
            }

            @Override public Object[] wireValues() { return new Object[]{id, why}; }
        }

        /** The advert was not taken up */
        public static final class AdvertiseFailed extends Typed {
            /**
             * A single String, why.
             */
            public final String why;

            public AdvertiseFailed(String why) {
                super(Descs.BS_ADVERTISE_FAILED);
                this.why = why;
            }

            @Override public Object[] wireValues() { return new Object[]{why}; }
        }

        /** The scan would not start */
        public static final class ScanFailed extends Typed {
            /**
             * A single String, why.
             */
            public final String why;

            public ScanFailed(String why) {
                super(Descs.BS_SCAN_FAILED);
                this.why = why;
            }

            @Override public Object[] wireValues() { return new Object[]{why}; }
        }
    }

}
