package network.cardinal.client.wire;

import java.util.List;

/**
 * Nested wire records. Each {@code wireValues()} lists the record's fields
 * in the order they are written on the wire.
 */
public final class Records {

    /**
     * One timed entry. ok is boxed, so it can be null; at is a primitive and always carries a
     * value.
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

        /**
         * Builds a new array on each call, but the elements are the fields themselves, with at
         * boxed to a Long.
         */
        @Override
        public Object[] wireValues() {
            return new Object[] { this.at, this.ok, this.text };
        }
    }

    /**
     * Same fields and order as Replies.Router. Only the descriptor handed to Typed tells the two
     * apart, so editing one layout leaves the other unchanged.
     */
    public static final class Router extends Typed {
        public final String error;
        public final boolean everywhere;
        public final String external;
        public final List<String> named;
        /**
         * Here Network resolves to Records.Network. The reply record with that simple name sits
         * inside Replies and is not in scope.
         */
        public final Network network;
        public final boolean on;
        public final String protocol;
        /**
         * Boxed, so it can be null. The primitive flags around it always have a value.
         */
        public final Long secondsLeft;
        public final boolean thisDevice;

        /**
         * Package-private, so only this package builds these records. Arguments are stored as
         * given and the list is not copied, so later changes to it show up in wireValues.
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
            return new Object[] { this.error, this.everywhere, this.external,
                this.named, this.network,
                this.on, this.protocol, this.secondsLeft, this.thisDevice };
        }
    }

    /**
     * device and host are arrays kept by reference. final stops reassignment but not writes to
     * their bytes, and wireValues hands out the same arrays.
     */
    public static final class ReachSeen extends Typed {
        public final byte[] device;
        public final List<Endpoint> endpoints;
        public final byte[] host;
        public final boolean session;
        public final boolean thisDevice;

        /**
         * theirs and ours are not told apart here; the same type fills both theirReach and
         * yourReach in ContactStatus.
         */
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
     * Both fields are primitive, so neither slot on the wire is ever null.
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
     * Same layout as Replies.Conditions but sent with R_CONDITIONS. pluggedIn is the only field
     * that can be null.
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

    /** Reply records; names that clash with outer records are qualified with {@code Records.}. */
    public static final class Replies {

        /**
         * Inside Replies this name hides Records.Network. That is why sibling replies write
         * Records.Network when they mean the outer record.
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
             * answered is the only boxed field. ask, known, mine and routers are always present.
             */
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
         * Mirrors Records.Router field for field but is sent with Q_ROUTER_REPLY.
         */
        public static final class Router extends Typed {
            public final String error;
            public final boolean everywhere;
            public final String external;
            public final List<String> named;
            /**
             * Qualified because plain Network here would mean Replies.Network, a different record.
             */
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
         * The fields up to yourReach are in alphabetical order, and more and next come after them.
         * The slot in wireValues decides where each value lands, not the name, so sorting these
         * fields would move more and next on the wire.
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
            /**
             * Records.Nearby. Replies declares no record of that name, so no qualifier is needed.
             */
            public final Nearby nearby;
            public final List<Step> nearbyTries;
            public final boolean own;
            public final boolean refused;
            /**
             * Qualified because plain Router would resolve to Replies.Router.
             */
            public final Records.Router router;
            public final List<Step> sessions;
            public final String suggested;
            public final List<ReachSeen> theirReach;
            public final boolean trusted;
            public final List<ReachSeen> yourReach;
            public final boolean more;
            public final Long next;

            /**
             * Twenty-five parameters in wire order. Same-typed neighbours such as own and refused
             * still compile if swapped. So do theirReach and yourReach, both List<ReachSeen>,
             * which sit two apart.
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
                // lookEveryS and looksWithoutSession are primitives boxed to Long here. inUseForS,
                // lookedSAgo, lookingSince and next are already boxed and may put null in their
                // slots.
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
         * own is boxed here, unlike ContactStatus.own, so it can be null.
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
             * Records.Contact, not the Replies.Contact reply just above. The list holds the outer
             * records.
             */
            public final List<Records.Contact> contacts;
            public final boolean more;
            public final Long next;

            /**
             * The list is stored by reference. more is primitive and always sent, while next is
             * boxed and may be null.
             */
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
             * The constructor checks neither state nor power against these constants. Any string,
             * including null, is stored as given.
             */
            public static final String POWER_ADMIN = "admin";
            public static final String POWER_DEVICE = "device";
            public static final String STATE_FAILED = "failed";
            public static final String STATE_IDLE = "idle";
            public static final String STATE_JOINED = "joined";
            public static final String STATE_JOINING = "joining";
            public static final String STATE_SHOWING = "showing";
            public final String admin;
            public final String code;
            public final String error;
            /**
             * Boxed, so it can be null, unlike the string constants' fixed values.
             */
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

        public static final class PairShow extends Typed {
            /**
             * Stored by reference, with no copy made.
             */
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

        public static final class RemoveDevice extends Typed {
            /**
             * Primitive, so a count is always sent, even when it is zero.
             */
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
             * The key array is kept by reference. Changes made to it after construction show up in
             * wireValues.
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

        public static final class Devices extends Typed {
            /**
             * Device is not qualified. Replies declares no record of that name.
             */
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

        public static final class SetupBegin extends Typed {
            /**
             * The list holds boxed Longs, so any element may be null.
             */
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

        public static final class NetworkChanged extends Typed {
            /**
             * Primitive long, always sent.
             */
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
         * Duplicates Records.Conditions field for field. Only the descriptor, Q_CONDITIONS_REPLY,
         * differs.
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
         * The fields run alphabetically from bluetooth to uptimeS, then more, next, redial and
         * alwaysOn follow out of order. Wire position follows this list, so keep any sort from
         * moving those four.
         */
        public static final class Status extends Typed {
            public final Records.Bluetooth bluetooth;
            public final long carryingCalls;
            /**
             * Records.Conditions, Records.Network and Records.Router are qualified because Replies
             * declares nested records of the same simple names.
             */
            public final Records.Conditions conditions;
            public final long conflicts;
            public final Copies copies;
            public final List<Device> devices;
            public final boolean filesReady;
            public final String home;
            public final Long hosts;
            public final byte[] identity;
            /**
             * identity and identityId are both byte[] and sit next to each other. Swapping them
             * compiles and is not caught here.
             */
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
            /**
             * notSaved and notSavedUndone are adjacent primitive longs, so swapped arguments
             * compile.
             */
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
             * Thirty-seven parameters in wire order. Runs of one type, such as mount,
             * mountUnavailable and mounted, or notSaved and notSavedUndone, still compile if mixed
             * up.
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
                // Thirty-seven entries, one per field, in declaration order. hosts, movedFrom and
                // next are boxed and may be null, while the primitive counts are boxed here and
                // never null.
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

        public static final class Hello extends Typed {
            /**
             * Primitive, so a value is always sent. version is a plain reference and is not
             * checked.
             */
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

    /**
     * fields and signature are boxed and may be null. The other six are primitive longs and always
     * present.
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
         * aead and ciphertext are adjacent longs, so a swap compiles silently.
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
            return new Object[] { this.aead, this.ciphertext, this.fields,
                this.header, this.ops, this.sealed, this.signature, this.wraps };
        }
    }

    /**
     * kind and op share the type Kind, so passing them in the wrong order compiles. reach is boxed
     * and may be null.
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

    /**
     * identity and voice are arrays held by reference. contact, you and camera are primitive
     * flags.
     */
    public static final class Voice extends Typed {
        public final boolean contact;
        public final byte[] identity;
        public final String name;
        public final String picture;
        public final byte[] voice;
        public final boolean you;
        public final boolean camera;

        Voice(final boolean contact, final byte[] identity, final String name,
              final String picture, final byte[] voice, final boolean you,
              final boolean camera) {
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
            return new Object[] { this.contact, this.identity, this.name,
                this.picture, this.voice, this.you, this.camera };
        }
    }

    /**
     * Every field is a reference type and the constructor checks none of them, so any slot can be
     * null.
     */
    public static final class Version extends Typed {
        public final Boolean current;
        public final String device;
        public final Boolean here;
        public final Long size;
        public final Long time;
        public final Long version;
        public final String by;

        Version(final Boolean current, final String device, final Boolean here,
                final Long size, final Long time, final Long version,
                final String by) {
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
            return new Object[] { this.current, this.device, this.here,
                this.size, this.time, this.version, this.by };
        }
    }
}
