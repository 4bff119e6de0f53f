package network.cardinal.client.wire;

import java.util.List;

/**
 * Each nested class is one record kind. Its constructor passes a descriptor from Descs to Typed,
 * and wireValues lists the record's fields. The constructors are package-private, so only code in
 * network.cardinal.client.wire can build these records; everywhere else reads them through their
 * public final fields.
 */
public final class Records {

  public static final class NodeField extends Typed {
    public final boolean conflict;
    public final long k;
    public final List<NodeValue> values;
    /**
     * Arrays and lists are stored as passed, not copied, here and in every record below. final
     * fixes only the reference, so a caller that keeps the list or array can still change what the
     * record holds.
     */
    NodeField(boolean conflict, long k, List<NodeValue> values) {
      super(Descs.R_NODE_FIELD);
      this.conflict = conflict; this.k = k; this.values = values;
    }
    /**
     * The array carries no field names, so position alone pairs each value with its field. Keep it
     * in the same order as the fields and constructor parameters. That order is not alphabetical
     * everywhere (Value, Pairing and Place break it), so do not re-sort when adding a field.
     */
    @Override
    public Object[] wireValues() { return new Object[]{ conflict, k, values }; }
  }

  /**
   * Boxed fields such as answered may be null. Primitive ones always hold a value and are
   * autoboxed when wireValues builds its array. The same split applies in every record in this
   * file.
   */
  public static final class Network extends Typed {
    public final Boolean answered;
    public final boolean ask;
    public final boolean known;
    public final boolean mine;
    public final String name;
    public final String router;
    public final boolean routers;
    /**
     * Several adjacent parameters share a type, so swapped arguments still compile; check the
     * order at each call site.
     */
    Network(Boolean answered, boolean ask, boolean known, boolean mine, String name,
            String router, boolean routers) {
      super(Descs.R_NETWORK);
      this.answered = answered; this.ask = ask; this.known = known; this.mine = mine;
      this.name = name; this.router = router; this.routers = routers;
    }
    @Override
    public Object[] wireValues() {
      return new Object[]{ answered, ask, known, mine, name, router, routers };
    }
  }

  public static final class Endpoint extends Typed {
    public final String endpoint;
    public final boolean local;
    public final boolean tried;
    public final String whyNot;
    Endpoint(String endpoint, boolean local, boolean tried, String whyNot) {
      super(Descs.R_ENDPOINT);
      this.endpoint = endpoint; this.local = local; this.tried = tried; this.whyNot = whyNot;
    }
    @Override
    public Object[] wireValues() {
      return new Object[]{ endpoint, local, tried, whyNot };
    }
  }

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
   * Value nests through inner, items and fields, and each ValueField holds another Value; this
   * class sets no depth limit. inner must already exist when a Value is built, so it cannot point
   * back to the Value itself. The lists are not copied, though, so they could later be made to
   * hold it.
   */
  public static final class Value extends Typed {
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
     * Twelve positional parameters, nearly all nullable references, so a misplaced argument of the
     * same type compiles silently.
     */
    Value(Boolean cut, List<ValueField> fields, byte[] data, Value inner, List<Value> items,
          Long len, Long n, Shape shape, String t, Scalar v, String what, String withheld) {
      super(Descs.R_VALUE);
      this.cut = cut; this.fields = fields; this.data = data; this.inner = inner; this.items = items;
      this.len = len; this.n = n; this.shape = shape; this.t = t; this.v = v; this.what = what;
      this.withheld = withheld;
    }
    /**
     * Most of these twelve slots are boxed or references, so any given Value may leave many of
     * them null. data comes after fields here, out of alphabetical order.
     */
    @Override
    public Object[] wireValues() {
      return new Object[]{ cut, fields, data, inner, items, len, n, shape, t, v, what, withheld };
    }
  }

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

  public static final class Unreadable extends Typed {
    public final String reason;
    public final long retryInS;
    public final String says;
    public final long since;
    public final boolean theirs;
    public final String version;
    Unreadable(String reason, long retryInS, String says, long since, boolean theirs, String version) {
      super(Descs.R_UNREADABLE);
      this.reason = reason; this.retryInS = retryInS; this.says = says; this.since = since; this.theirs = theirs;
      this.version = version;
    }
    @Override
    public Object[] wireValues() {
      return new Object[]{ reason, retryInS, says, since, theirs, version };
    }
  }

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

  public static final class Store extends Typed {
    public final long bytes;
    public final long objects;
    Store(long bytes, long objects) {
      super(Descs.R_STORE);
      this.bytes = bytes; this.objects = objects;
    }
    @Override
    public Object[] wireValues() { return new Object[]{ bytes, objects }; }
  }

  /**
   * ok is a Boolean, so besides true and false it may be null; a reader must not unbox it without
   * a check.
   */
  public static final class Step extends Typed {
    public final long at;
    public final Boolean ok;
    public final String text;
    Step(long at, Boolean ok, String text) {
      super(Descs.R_STEP);
      this.at = at; this.ok = ok; this.text = text;
    }
    @Override
    public Object[] wireValues() { return new Object[]{ at, ok, text }; }
  }

  public static final class Stats extends Typed {
    public final long appended;
    public final long recomputed;
    Stats(long appended, long recomputed) {
      super(Descs.R_STATS);
      this.appended = appended; this.recomputed = recomputed;
    }
    @Override
    public Object[] wireValues() { return new Object[]{ appended, recomputed }; }
  }

  /**
   * time is a Long and may be null, unlike the primitive timestamps in other records.
   */
  public static final class StartedBy extends Typed {
    public final byte[] author;
    public final byte[] entry;
    public final Long time;
    StartedBy(byte[] author, byte[] entry, Long time) {
      super(Descs.R_STARTED_BY);
      this.author = author; this.entry = entry; this.time = time;
    }
    @Override
    public Object[] wireValues() { return new Object[]{ author, entry, time }; }
  }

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
   * historyDays is the only optional number in this record. The byte counters are primitives and
   * always hold a value.
   */
  public static final class SpaceUsage extends Typed {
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

  public static final class SpaceMember extends Typed {
    public final byte[] addedBy;
    public final byte[] identity;
    public final boolean left;
    public final boolean logHeld;
    public final String name;
    public final byte[] reachNode;
    public final long role;
    SpaceMember(byte[] addedBy, byte[] identity, boolean left, boolean logHeld, String name, byte[] reachNode,
                long role) {
      super(Descs.R_SPACE_MEMBER);
      this.addedBy = addedBy; this.identity = identity; this.left = left; this.logHeld = logHeld;
      this.name = name; this.reachNode = reachNode; this.role = role;
    }
    @Override
    public Object[] wireValues() {
      return new Object[]{ addedBy, identity, left, logHeld, name, reachNode, role };
    }
  }

  /**
   * bytes, pending and sealed are primitive and always hold a value. entries, epochs, members,
   * myRole, nodes and valid are boxed and may be null, so zero and absent stay distinct.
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
     * Sixteen positional parameters, with Long next to long and boolean next to boolean. Reordered
     * arguments compile silently, so match the field order exactly.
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
    /**
     * These are the same sixteen values in declaration order. A slot dropped or moved here shifts
     * every later value.
     */
    @Override
    public Object[] wireValues() {
      return new Object[]{ account, bytes, entries, epochs, files, id, label, members, myRole, nodes, opened,
                           pending, profile, sealed, successor, valid };
    }
  }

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

  public static final class Signature extends Typed {
    public final byte[] key;
    public final byte[] signature;
    Signature(byte[] key, byte[] signature) {
      super(Descs.R_SIGNATURE);
      this.key = key; this.signature = signature;
    }
    @Override
    public Object[] wireValues() { return new Object[]{ key, signature }; }
  }

  /**
   * Every field here is a reference or boxed type, so any of them may be null.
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

  public static final class SetAside extends Typed {
    public final byte[] entry;
    public final byte[] space;
    public final Long timeMs;
    SetAside(byte[] entry, byte[] space, Long timeMs) {
      super(Descs.R_SET_ASIDE);
      this.entry = entry; this.space = space; this.timeMs = timeMs;
    }
    @Override
    public Object[] wireValues() { return new Object[]{ entry, space, timeMs }; }
  }

  /**
   * Router nests a Network record. wireValues hands over the Network object itself, not its fields
   * flattened.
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
    Router(String error, boolean everywhere, String external, List<String> named, Network network, boolean on,
           String protocol, Long secondsLeft, boolean thisDevice) {
      super(Descs.R_ROUTER);
      this.error = error; this.everywhere = everywhere; this.external = external; this.named = named;
      this.network = network; this.on = on; this.protocol = protocol; this.secondsLeft = secondsLeft;
      this.thisDevice = thisDevice;
    }
    @Override
    public Object[] wireValues() {
      return new Object[]{ error, everywhere, external, named, network, on, protocol, secondsLeft, thisDevice };
    }
  }

  public static final class Root extends Typed {
    public final long children;
    public final byte[] id;
    Root(long children, byte[] id) {
      super(Descs.R_ROOT);
      this.children = children; this.id = id;
    }
    @Override
    public Object[] wireValues() { return new Object[]{ children, id }; }
  }

  public static final class RoleChange extends Typed {
    public final String from;
    public final String name;
    public final String to;
    RoleChange(String from, String name, String to) {
      super(Descs.R_ROLE_CHANGE);
      this.from = from; this.name = name; this.to = to;
    }
    @Override
    public Object[] wireValues() { return new Object[]{ from, name, to }; }
  }

  public static final class RelayedFor extends Typed {
    public final String a;
    public final byte[] aId;
    public final String b;
    public final byte[] bId;
    RelayedFor(String a, byte[] aId, String b, byte[] bId) {
      super(Descs.R_RELAYED_FOR);
      this.a = a; this.aId = aId; this.b = b; this.bId = bId;
    }
    @Override
    public Object[] wireValues() { return new Object[]{ a, aId, b, bId }; }
  }

  public static final class Rejoin extends Typed {
    public final byte[] group;
    public final long members;
    public final String name;
    Rejoin(byte[] group, long members, String name) {
      super(Descs.R_REJOIN);
      this.group = group; this.members = members; this.name = name;
    }
    @Override
    public Object[] wireValues() { return new Object[]{ group, members, name }; }
  }

  /**
   * sparing is a nested Sparing record, passed whole in wireValues like Router's network.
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
   * inEffect and objected always hold a value, while confirmedByMe, endorsedByMe, keepsKeys and
   * pending may be null. A reader must tell null apart from false.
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
     * confirmed and endorsed are both primitive longs, so swapping those two arguments compiles
     * silently.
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
   * endpoints holds whole Endpoint records, each carried inside the list rather than flattened.
   */
  public static final class ReachSeen extends Typed {
    public final byte[] device;
    public final List<Endpoint> endpoints;
    public final byte[] host;
    public final boolean session;
    public final boolean thisDevice;
    ReachSeen(byte[] device, List<Endpoint> endpoints, byte[] host, boolean session, boolean thisDevice) {
      super(Descs.R_REACH_SEEN);
      this.device = device; this.endpoints = endpoints; this.host = host; this.session = session;
      this.thisDevice = thisDevice;
    }
    @Override
    public Object[] wireValues() {
      return new Object[]{ device, endpoints, host, session, thisDevice };
    }
  }

  /**
   * fields holds NodeField records, and each of those holds its own list of NodeValue entries.
   */
  public static final class ReachNode extends Typed {
    public final long bytes;
    public final List<NodeField> fields;
    public final byte[] id;
    public final byte[] identity;
    ReachNode(long bytes, List<NodeField> fields, byte[] id, byte[] identity) {
      super(Descs.R_REACH_NODE);
      this.bytes = bytes; this.fields = fields; this.id = id; this.identity = identity;
    }
    @Override
    public Object[] wireValues() { return new Object[]{ bytes, fields, id, identity }; }
  }

  public static final class Progress extends Typed {
    public final long bytesFetched;
    public final long bytesPending;
    public final long bytesWanted;
    public final long filesPending;
    public final String lastError;
    public final long rate;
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
   * No fields: wireValues returns an empty array, so only the descriptor handed to Typed sets a
   * Policy apart.
   */
  public static final class Policy extends Typed {
    Policy() {
      super(Descs.R_POLICY);
    }
    @Override
    public Object[] wireValues() { return new Object[]{ }; }
  }

  /**
   * who and group come after name in the fields, the constructor and wireValues alike. Keep all
   * three in step.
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
      this.kind = kind; this.name = name; this.who = who; this.group = group;
    }
    @Override
    public Object[] wireValues() { return new Object[]{ kind, name, who, group }; }
  }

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
     * state comes before power in the fields, the constructor and wireValues. Keep all three in
     * step.
     */
    Pairing(String admin, String code, String error, String state, String power) {
      super(Descs.R_PAIRING);
      this.admin = admin; this.code = code; this.error = error; this.state = state; this.power = power;
    }
    @Override
    public Object[] wireValues() { return new Object[]{ admin, code, error, state, power }; }
  }

  public static final class PairAgain extends Typed {
    public final byte[] key;
    public final String name;
    PairAgain(byte[] key, String name) {
      super(Descs.R_PAIR_AGAIN);
      this.key = key; this.name = name;
    }
    @Override
    public Object[] wireValues() { return new Object[]{ key, name }; }
  }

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
}
