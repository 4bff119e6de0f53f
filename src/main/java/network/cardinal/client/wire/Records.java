package network.cardinal.client.wire;

import java.util.List;

/**
 * The typed messages of the protocol, each carrying its descriptor and its ordered wire values.
 */
public final class Records {
    private Records() {}

    /**
     * This is the client's protocol number. The bridge messages use their own number,
     * BRIDGE_VERSION.
     */
    public static final long VERSION = 4;
    /**
     * This is a dotted version string. Compare it part by part as numbers: plain string order
     * would put 0.1.3 after 0.1.27.
     */
    public static final String MIN_SERVICE = "0.1.27";
    /**
     * 262144 is 256 × 1024, sixteen times MAX_BRIDGE_MESSAGE.
     */
    public static final int MAX_MESSAGE = 262144;

    // Reply statuses

    public static final long STATUS_OK = 0;
    /**
     * Each status is a fixed wire number. Give statusName a branch for any status added here, or
     * it comes back as null.
     */
    public static final long STATUS_FAILED = 1;
    public static final long STATUS_MALFORMED = 2;
    public static final long STATUS_UNKNOWN_REQUEST = 3;
    public static final long STATUS_TOO_LARGE = 4;
    public static final long STATUS_NEEDS_WORDS = 5;
    public static final long STATUS_NEEDS_FOR = 6;

    /**
     * This is the same word statusName gives for STATUS_FAILED, so text built from it cannot tell
     * an unrecognised status from status 1.
     */
    public static final String UNNAMED_STATUS = "failed";

    /** The word a status stands for, or null for one this client does not know. */
    public static String statusName(long status) {
        // Every value outside 0 to 6, negatives included, falls through to null, so check for null
        // before using the word.
        if (status == STATUS_OK) return "ok";
        if (status == STATUS_FAILED) return "failed";
        if (status == STATUS_MALFORMED) return "malformed";
        if (status == STATUS_UNKNOWN_REQUEST) return "unknown request";
        if (status == STATUS_TOO_LARGE) return "too large";
        if (status == STATUS_NEEDS_WORDS) return "needs words";
        if (status == STATUS_NEEDS_FOR) return "needs for";
        return null;
    }

    // Records carried inside other messages

    public static final class Store extends Typed {
        /**
         * Inside Program the simple name Store means Program.Store, so this record must be written
         * Records.Store there.
         */
        public final long bytes;
        public final long objects;

        /**
         * Package-private, like the other records, the programs and the replies, so only code in
         * this package builds them. Events, call media and bridge messages have public
         * constructors and can be built anywhere.
         */
        Store(long bytes, long objects) {
            super(Descs.R_STORE);
            this.bytes = bytes;
            this.objects = objects;
        }

        /**
         * Each value's position in this array is its place on the wire, here and in every
         * wireValues below. Reordering an array changes which field a peer reads each value into.
         */
        @Override public Object[] wireValues() { return new Object[]{bytes, objects}; }
    }

    /**
     * This is not CallMedia.Key, which has its own descriptor. Inside CallMedia the simple name
     * Key means that class, so this one needs qualifying there.
     */
    public static final class Key extends Typed {
        public final byte[] addedIn;
        public final byte[] key;
        public final LinkKey linkKey;
        public final String name;
        public final String power;
        /**
         * recoveryKey is boxed and may be null, and a null goes into wireValues as is. The
         * primitive fields always hold a value.
         */
        public final Long recoveryKey;
        public final boolean thisDevice;

        Key(byte[] addedIn, byte[] key, LinkKey linkKey, String name, String power, Long recoveryKey,
                boolean thisDevice) {
            super(Descs.R_KEY);
            // The arrays are kept as passed, not copied. A caller that changes one afterwards
            // changes what this record and its wireValues report.
            this.addedIn = addedIn;
            this.key = key;
            this.linkKey = linkKey;
            this.name = name;
            this.power = power;
            this.recoveryKey = recoveryKey;
            this.thisDevice = thisDevice;
        }

        @Override public Object[] wireValues() { return new Object[]{addedIn, key, linkKey, name, power, recoveryKey, thisDevice}; }
    }

    public static final class DeletedFile extends Typed {
        public final String by;
        public final boolean folder;
        public final byte[] id;
        /**
         * mine, size and time are boxed and may be null. folder is primitive and always present.
         */
        public final Boolean mine;
        public final String name;
        public final Long size;
        public final Long time;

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

        @Override public Object[] wireValues() { return new Object[]{by, folder, id, mine, name, size, time}; }
    }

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

        @Override public Object[] wireValues() { return new Object[]{bytes, identity, local, localBytes, objects, other, spaces, unsaved, unsavedBytes}; }
    }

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

        @Override public Object[] wireValues() { return new Object[]{change, covers, device, id, name, program, revoked, thisDevice, space}; }
    }

    /** asks is one of the ASKS_ words, role one of the ROLE_ words. */
    public static final class AppQuestion extends Typed {
        /**
         * The constructor never checks asks and role against these words, so any string passed in
         * is carried unchanged.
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

        @Override public Object[] wireValues() { return new Object[]{asks, id, name, program, role, what, spaces}; }
    }

    public static final class AppOffer extends Typed {
        public final String application;
        public final String from;
        public final String name;
        public final String sentence;
        public final byte[] space;

        AppOffer(String application, String from, String name, String sentence, byte[] space) {
            super(Descs.R_APP_OFFER);
            this.application = application;
            this.from = from;
            this.name = name;
            this.sentence = sentence;
            this.space = space;
        }

        @Override public Object[] wireValues() { return new Object[]{application, from, name, sentence, space}; }
    }

    // Programs

    public static final class Program {
        private Program() {}

        public static final class Clear extends Typed {
            /**
             * This message has no values, so the descriptor alone makes up the message. wireValues
             * returns a fresh empty array on each call.
             */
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
             * As in AppQuestion, the constructor does not check store against these words.
             */
            public static final String STORE_CURRENT = "current";
            public static final String STORE_EMPTY = "empty";
            public static final String STORE_OTHER = "other";
            public static final String STORE_UNREADABLE = "unreadable";
            /**
             * holds is the DataHeld record defined above. Records.Store, the other store record,
             * is not used here.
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
        private Watch() {}

        /**
         * Each class in Watch has its descriptor here exactly once. A new event class needs its
         * descriptor added to this array as well.
         */
        public static final MessageDesc<?>[] KINDS = {
                Descs.E_CHANGED, Descs.E_REACHED, Descs.E_NEW_CONTACT,
        };

        public static final class Changed extends Typed {
            public final long seq;

            /**
             * This constructor is public, unlike those of the records and replies, so events can
             * be made outside this package.
             */
            public Changed(long seq) {
                super(Descs.E_CHANGED);
                this.seq = seq;
            }

            @Override public Object[] wireValues() { return new Object[]{seq}; }
        }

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
        private CallMedia() {}

        /**
         * All seven CallMedia descriptors appear here once each, in an order unrelated to the
         * class order below. Keep the array and the classes in step when adding a kind.
         */
        public static final MessageDesc<?>[] KINDS = {
                Descs.F_AUDIO, Descs.F_FRAME, Descs.F_VIEWPORT, Descs.F_LEVEL,
                Descs.F_ASKED, Descs.F_KEY, Descs.F_CAMERA,
        };

        public static final class Frame extends Typed {
            public final byte[] frame;
            public final byte[] format;
            public final byte[] from;
            /**
             * size is boxed and may be null, unlike size in CallMedia.Key, which is primitive.
             */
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

        public static final class Viewport extends Typed {
            public final long width;
            public final long height;
            public final byte[] from;

            /**
             * width comes before height in both the constructor and the wire order.
             */
            public Viewport(long width, long height, byte[] from) {
                super(Descs.F_VIEWPORT);
                this.width = width;
                this.height = height;
                this.from = from;
            }

            @Override public Object[] wireValues() { return new Object[]{width, height, from}; }
        }

        /**
         * Within CallMedia, Key names this class. The record of the same name must be written
         * Records.Key here.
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

        public static final class Camera extends Typed {
            public final boolean camera;

            public Camera(boolean camera) {
                super(Descs.F_CAMERA);
                this.camera = camera;
            }

            @Override public Object[] wireValues() { return new Object[]{camera}; }
        }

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

    public static final class Replies {
        private Replies() {}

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

        public static final class Deleted extends Typed {
            public final List<DeletedFile> files;
            public final String path;
            /**
             * more and next close every paged reply in Replies. next is boxed and may be null.
             */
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

        public static final class Wake extends Typed {
            public final long checking;

            Wake(long checking) {
                super(Descs.Q_WAKE_REPLY);
                this.checking = checking;
            }

            @Override public Object[] wireValues() { return new Object[]{checking}; }
        }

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

            /**
             * This reply carries twelve values on the wire, ending with more and next like the
             * other paged replies. deleted, pending and settle are boxed and may be null.
             */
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
    }

    // The bridge

    public static final long BRIDGE_VERSION = 1;

    /**
     * 16384 is 16 × 1024, a sixteenth of MAX_MESSAGE.
     */
    public static final int MAX_BRIDGE_MESSAGE = 16384;

    /**
     * Asks, client to bridge
     */
    public static final class BridgeAsks {
        private BridgeAsks() {}

        /**
         * There are nine descriptors here, one for each class in BridgeAsks. Add a descriptor here
         * when adding an ask.
         */
        public static final MessageDesc<?>[] KINDS = {
                Descs.BA_ACCEPTED, Descs.BA_REFUSED, Descs.BA_LISTEN, Descs.BA_UNLISTEN,
                Descs.BA_ADVERTISE, Descs.BA_UNADVERTISE, Descs.BA_SCAN, Descs.BA_UNSCAN,
                Descs.BA_CONNECT,
        };

        public static final class Accepted extends Typed {
            public final long version;

            public Accepted(long version) {
                super(Descs.BA_ACCEPTED);
                this.version = version;
            }

            @Override public Object[] wireValues() { return new Object[]{version}; }
        }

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
            public Listen() { super(Descs.BA_LISTEN); }

            @Override public Object[] wireValues() { return new Object[]{}; }
        }

        /**
         * Stop listening for incoming connections
         */
        public static final class Unlisten extends Typed {
            public Unlisten() { super(Descs.BA_UNLISTEN); }

            @Override public Object[] wireValues() { return new Object[]{}; }
        }

        /**
         * Start advertising
         */
        public static final class Advertise extends Typed {
            public final byte[] data;

            public Advertise(byte[] data) {
                // The advertised bytes are kept as passed, not copied, so later changes to the
                // array reach wireValues.
                super(Descs.BA_ADVERTISE);
                this.data = data;
            }

            @Override public Object[] wireValues() { return new Object[]{data}; }
        }

        /**
         * Stop advertising
         */
        public static final class Unadvertise extends Typed {
            public Unadvertise() { super(Descs.BA_UNADVERTISE); }

            @Override public Object[] wireValues() { return new Object[]{}; }
        }

        /**
         * Start scanning
         */
        public static final class Scan extends Typed {
            public Scan() { super(Descs.BA_SCAN); }

            @Override public Object[] wireValues() { return new Object[]{}; }
        }

        /**
         * Stop scanning
         */
        public static final class Unscan extends Typed {
            public Unscan() { super(Descs.BA_UNSCAN); }

            @Override public Object[] wireValues() { return new Object[]{}; }
        }

        /**
         * Connect to peer device
         */
        public static final class Connect extends Typed {
            public final byte[] addr;
            public final boolean random;
            public final long id;
            public final long psm;

            /**
             * The constructor takes id and psm before random, which is not the field order.
             * wireValues follows the constructor, so the wire order is addr, id, psm, random.
             */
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
        private BridgeSays() {}

        /**
         * There are ten descriptors here, one for each class in BridgeSays. Add a descriptor here
         * when adding a message.
         */
        public static final MessageDesc<?>[] KINDS = {
                Descs.BS_CONTROL, Descs.BS_CHANNEL, Descs.BS_INCOMING, Descs.BS_STATE,
                Descs.BS_LISTENING, Descs.BS_LISTEN_FAILED, Descs.BS_SEEN,
                Descs.BS_CONNECT_FAILED, Descs.BS_ADVERTISE_FAILED, Descs.BS_SCAN_FAILED,
        };

        public static final class Control extends Typed {
            public final long version;

            public Control(long version) {
                super(Descs.BS_CONTROL);
                this.version = version;
            }

            @Override public Object[] wireValues() { return new Object[]{version}; }
        }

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
            public final byte[] addr;
            public final boolean random;

            public Incoming(byte[] addr, boolean random) {
                super(Descs.BS_INCOMING);
                // random is stored beside addr here, in Seen and in Connect, and each time it
                // follows addr on the wire.
                this.addr = addr;
                this.random = random;
            }

            @Override public Object[] wireValues() { return new Object[]{addr, random}; }
        }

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
            public final long psm;

            public Listening(long psm) {
                super(Descs.BS_LISTENING);
                this.psm = psm;
            }

            @Override public Object[] wireValues() { return new Object[]{psm}; }
        }

        /** The listener did not come up */
        public static final class ListenFailed extends Typed {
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
            public final byte[] addr;
            public final boolean random;
            public final byte[] data;

            /**
             * As in Connect, the constructor order rather than the field order sets the wire
             * order: addr, data, random.
             */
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
            public final long id;
            public final String why;

            /**
             * Per the comment above, id names the failed connect. BridgeAsks.Connect is the only
             * ask that carries an id.
             */
            public ConnectFailed(long id, String why) {
                super(Descs.BS_CONNECT_FAILED);
                this.id = id;
                this.why = why;
            }

            @Override public Object[] wireValues() { return new Object[]{id, why}; }
        }

        /** The advert was not taken up */
        public static final class AdvertiseFailed extends Typed {
            public final String why;

            public AdvertiseFailed(String why) {
                super(Descs.BS_ADVERTISE_FAILED);
                this.why = why;
            }

            @Override public Object[] wireValues() { return new Object[]{why}; }
        }

        /** The scan would not start */
        public static final class ScanFailed extends Typed {
            public final String why;

            public ScanFailed(String why) {
                super(Descs.BS_SCAN_FAILED);
                this.why = why;
            }

            @Override public Object[] wireValues() { return new Object[]{why}; }
        }
    }

}
