package network.cardinal.client.wire;

import java.util.List;

/**
 * Wire records of the client. Fields are final references only: byte arrays and lists are kept as
 * passed and never copied, so their contents can still change after construction.
 */
public final class Records {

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
		 * Package-private, so only classes in network.cardinal.client.wire can create this record.
		 * The ops list is stored as passed, so later changes to it by the caller show through.
		 */
		Weight(long aead, long ciphertext, Long fields, long header, List<WeighedOp> ops, long sealed, Long signature, long wraps) {
			// Each record passes its own descriptor constant to Typed; wireValues supplies the
			// values in the order the fields are declared here.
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

		/**
		 * Values are listed in field declaration order. Primitive long fields are boxed here and
		 * never null in the array, while fields and signature may be null.
		 */
		@Override public Object[] wireValues() {return new Object[]{aead, ciphertext, fields, header, ops, sealed, signature, wraps};}
	}

	public static final class Stats extends Typed {
		public final long appended;
		public final long recomputed;

		/**
		 * Both counts are primitive long, so a Stats record always carries two numbers and never a
		 * null.
		 */
		Stats(long appended, long recomputed) {
			super(Descs.R_STATS);
			this.appended = appended;
			this.recomputed = recomputed;
		}

		@Override public Object[] wireValues() {return new Object[]{appended, recomputed};}
	}

	public static final class SpaceMember extends Typed {
		/**
		 * The byte array fields are final references only; anyone holding the record can still
		 * write into the arrays.
		 */
		public final byte[] addedBy;
		public final byte[] identity;
		public final boolean left;
		public final boolean logHeld;
		public final String name;
		public final byte[] reachNode;
		public final long role;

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

		@Override public Object[] wireValues() {return new Object[]{addedBy, identity, left, logHeld, name, reachNode, role};}
	}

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

	public static final class ReachNode extends Typed {
		public final long bytes;
		public final List<NodeField> fields;
		public final byte[] id;
		public final byte[] identity;

		ReachNode(long bytes, List<NodeField> fields, byte[] id, byte[] identity) {
			super(Descs.R_REACH_NODE);
			this.bytes = bytes;
			this.fields = fields;
			this.id = id;
			this.identity = identity;
		}

		@Override public Object[] wireValues() {return new Object[]{bytes, fields, id, identity};}
	}

	public static final class Op extends Typed {
		public final long bytes;
		public final byte[] creates;
		/**
		 * index and reach are boxed and may be null, unlike bytes, which always holds a value.
		 */
		public final Long index;
		public final Kind kind;
		public final Value op;
		public final Boolean reach;

		Op(long bytes, byte[] creates, Long index, Kind kind, Value op, Boolean reach) {
			super(Descs.R_OP);
			this.bytes = bytes;
			this.creates = creates;
			this.index = index;
			this.kind = kind;
			this.op = op;
			this.reach = reach;
		}

		@Override public Object[] wireValues() {return new Object[]{bytes, creates, index, kind, op, reach};}
	}

	public static final class NodeHistory extends Typed {
		public final boolean accepted;
		public final byte[] author;
		public final long bytes;
		public final byte[] entry;
		public final long index;
		public final Long op;
		public final Long time;
		public final boolean valid;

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

		@Override public Object[] wireValues() {return new Object[]{accepted, author, bytes, entry, index, op, time, valid};}
	}

	public static final class NodeField extends Typed {
		public final boolean conflict;
		public final long k;
		public final List<NodeValue> values;

		/**
		 * k is a primitive long and always present; the values list is stored by reference.
		 */
		NodeField(boolean conflict, long k, List<NodeValue> values) {
			super(Descs.R_NODE_FIELD);
			this.conflict = conflict;
			this.k = k;
			this.values = values;
		}

		@Override public Object[] wireValues() {return new Object[]{conflict, k, values};}
	}

	/**
	 * Reply records. Every reply that pages its results carries a boolean more and a nullable Long
	 * next as its last two wire values.
	 */
	public static final class Replies {

		public static final class Hosting extends Typed {
			public final List<String> can;
			/**
			 * Written as Records.Hosting because inside this class the simple name Hosting would
			 * resolve to Replies.Hosting itself, not to the record in the enclosing Records class.
			 */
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

			/**
			 * devices follows whyNot, matching the constructor parameters.
			 */
			@Override public Object[] wireValues() {return new Object[]{can, hosting, whyNot, devices};}
		}

		public static final class InspectOn extends Typed {
			public final byte[] token;
			public final long until;

			/**
			 * until is a primitive long, so this reply always carries it; the token array is
			 * stored as passed.
			 */
			InspectOn(byte[] token, long until) {
				super(Descs.Q_INSPECT_ON_REPLY);
				this.token = token;
				this.until = until;
			}

			@Override public Object[] wireValues() {return new Object[]{token, until};}
		}

		public static final class InspectOff extends Typed {
			public final boolean wasOn;

			InspectOff(boolean wasOn) {
				super(Descs.Q_INSPECT_OFF_REPLY);
				this.wasOn = wasOn;
			}

			@Override public Object[] wireValues() {return new Object[]{wasOn};}
		}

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
			 * All thirty fields are passed by position. Neighbouring parameters often share a type
			 * (Long conflicts and Long created, byte[] creator and byte[] currentEpoch), so
			 * swapped arguments still compile.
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

			/**
			 * The thirty values follow the constructor's parameter order exactly, with more and
			 * next last. Adding, removing or moving a field needs the same change here and in the
			 * constructor, or later values shift into the wrong positions.
			 */
			@Override public Object[] wireValues() {return new Object[]{account, bytes, conflicts, created, creator, currentEpoch, entries, epochs, files, heads, id, kinds, label, members, myRole, nodes, opened, owner, pending, profile, reach, rejected, root, sealed, stats, successor, unwitnessed, valid, more, next};}
		}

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

			/**
			 * Neighbouring parameters of the same type (Long bytes, children, created; byte[]
			 * createdIn, creator) accept swapped arguments without a compile error.
			 */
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

			/**
			 * values comes before value here, as in the field and parameter order, so keep the
			 * three lists in step when editing.
			 */
			@Override public Object[] wireValues() {return new Object[]{bytes, children, created, createdIn, creator, deleteConflict, deleted, fields, history, id, kind, name, parent, position, special, values, value, more, next};}
		}

		public static final class InspectNodes extends Typed {
			public final List<Node> nodes;
			public final long total;
			public final boolean more;
			public final Long next;

			/**
			 * total is a primitive long and always set, while next is a boxed Long that can be
			 * null.
			 */
			InspectNodes(List<Node> nodes, long total, boolean more, Long next) {
				super(Descs.Q_INSPECT_NODES_REPLY);
				this.nodes = nodes;
				this.total = total;
				this.more = more;
				this.next = next;
			}

			@Override public Object[] wireValues() {return new Object[]{nodes, total, more, next};}
		}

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

			/**
			 * value sits after weigh, just before more and next, matching the constructor
			 * parameters.
			 */
			@Override public Object[] wireValues() {return new Object[]{accepted, children, entry, header, ops, position, sealed, sealedId, signatures, valid, weigh, value, more, next};}
		}

		public static final class InspectEntries extends Typed {
			public final List<Entry> entries;
			public final Long pending;
			public final long total;
			public final boolean more;
			public final Long next;

			/**
			 * pending is a boxed Long here and may be null, whereas InspectSpace carries pending
			 * as a primitive long.
			 */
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

		public static final class PeerAdd extends Typed {
			public final String addr;

			PeerAdd(String addr) {
				super(Descs.Q_PEER_ADD_REPLY);
				this.addr = addr;
			}

			@Override public Object[] wireValues() {return new Object[]{addr};}
		}

		public static final class Host extends Typed {
			/**
			 * Qualified as Records.Host because within Replies the simple name Host means this
			 * reply class, Replies.Host.
			 */
			public final List<Records.Host> hosts;
			public final List<String> warnings;

			Host(List<Records.Host> hosts, List<String> warnings) {
				super(Descs.Q_HOST_REPLY);
				this.hosts = hosts;
				this.warnings = warnings;
			}

			@Override public Object[] wireValues() {return new Object[]{hosts, warnings};}
		}

		public static final class HostOff extends Typed {
			public final List<Records.Host> hosts;

			HostOff(List<Records.Host> hosts) {
				super(Descs.Q_HOST_OFF_REPLY);
				this.hosts = hosts;
			}

			@Override public Object[] wireValues() {return new Object[]{hosts};}
		}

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

		public static final class HostEnd extends Typed {
			public final boolean ended;

			HostEnd(boolean ended) {
				super(Descs.Q_HOST_END_REPLY);
				this.ended = ended;
			}

			@Override public Object[] wireValues() {return new Object[]{ended};}
		}

		public static final class HostAccept extends Typed {
			public final String sees;

			HostAccept(String sees) {
				super(Descs.Q_HOST_ACCEPT_REPLY);
				this.sees = sees;
			}

			@Override public Object[] wireValues() {return new Object[]{sees};}
		}

		public static final class Network extends Typed {
			public final Boolean answered;
			public final boolean ask;
			public final boolean known;
			public final boolean mine;
			public final String name;
			public final String router;
			public final boolean routers;

			/**
			 * answered is a nullable Boolean; the other flags are primitives and always true or
			 * false.
			 */
			Network(Boolean answered, boolean ask, boolean known, boolean mine, String name, String router, boolean routers) {
				super(Descs.Q_NETWORK_REPLY);
				this.answered = answered;
				this.ask = ask;
				this.known = known;
				this.mine = mine;
				this.name = name;
				this.router = router;
				this.routers = routers;
			}

			@Override public Object[] wireValues() {return new Object[]{answered, ask, known, mine, name, router, routers};}
		}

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

			/**
			 * available and tooOld are boxed Booleans that may be null, whereas on is a primitive
			 * and always true or false.
			 */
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

			/**
			 * tooOld comes last, after windows, matching the constructor parameters rather than
			 * the alphabetical order of the rest.
			 */
			@Override public Object[] wireValues() {return new Object[]{available, channelsIn, error, mode, on, psm, radio, recognized, seen, whyNot, windows, tooOld};}
		}

		public static final class Router extends Typed {
			public final String error;
			public final boolean everywhere;
			public final String external;
			public final List<String> named;
			/**
			 * Qualified as Records.Network because inside Replies the simple name Network resolves
			 * to the sibling reply class Replies.Network.
			 */
			public final Records.Network network;
			public final boolean on;
			public final String protocol;
			public final Long secondsLeft;
			public final boolean thisDevice;

			/**
			 * secondsLeft is a boxed Long and may be null; everywhere, on and thisDevice always
			 * hold a value.
			 */
			Router(String error, boolean everywhere, String external, List<String> named, Records.Network network, boolean on, String protocol, Long secondsLeft, boolean thisDevice) {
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

			@Override public Object[] wireValues() {return new Object[]{error, everywhere, external, named, network, on, protocol, secondsLeft, thisDevice};}
		}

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
	}
}
