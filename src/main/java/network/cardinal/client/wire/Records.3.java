package network.cardinal.client.wire;

import java.util.List;

// The field order in each wireValues() array is the order the values go on the wire.

public final class Records {

    /**
     * The addresses list is stored as given and goes out first on the wire.
     */
    public static final class Host extends Typed {
        public final List<String> addresses;
        public final String name;
        public final byte[] key;

        /**
         * Only code in network.cardinal.client.wire can call this constructor. No argument is
         * checked for null or copied.
         */
        Host(List<String> addresses, String name, byte[] key) {
            // The descriptor is fixed per class, and no constructor here lets a caller pass a
            // different one.
            super(Descs.R_HOST);
            this.addresses = addresses;
            this.name = name;
            this.key = key;
        }

        @Override
        public Object[] wireValues() {
            // The list and key array go into the result as the same references the constructor
            // stored. Nothing is copied, so mutating either after construction changes what a
            // later wireValues() call returns.
            return new Object[]{addresses, name, key};
        }
    }

    /**
     * key goes first on the wire, before name and setAside.
     */
    public static final class LostDevice extends Typed {
        public final byte[] key;
        public final String name;
        /**
         * setAside is boxed and may be null. key and name are references and are not checked
         * either.
         */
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
     * atMs is the only primitive field in this record.
     */
    public static final class NoLongerNeeded extends Typed {
        public final long atMs;
        public final byte[] id;
        public final String name;
        public final String text;

        /**
         * id is stored as the caller's array.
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
            // atMs is a primitive long and is boxed here, so index 0 is never null.
            return new Object[]{atMs, id, name, text};
        }
    }

    /**
     * Counts only. This record is carried nested inside FreeSpace.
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
            // Both counts are primitive, so the array always holds two non-null Longs.
            return new Object[]{bytes, files};
        }
    }

    /**
     * Two values on the wire: key, then name.
     */
    public static final class PairAgain extends Typed {
        public final byte[] key;
        public final String name;

        /**
         * key is stored as the caller's array.
         */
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
     * entry and space are stored as the caller's arrays.
     */
    public static final class SetAside extends Typed {
        public final byte[] entry;
        public final byte[] space;
        /**
         * timeMs is boxed and may be null, unlike the primitive counts elsewhere in this file.
         */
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
     * Typed replies to commands. Fields in declaration order = wire order.
     */
    public static final class Replies {

        public static final class Host extends Typed {
            /**
             * This has to be qualified as Records.Host. Inside this class a bare Host resolves to
             * Replies.Host itself.
             */
            public final List<Records.Host> hosts;
            public final List<String> warnings;

            Host(List<Records.Host> hosts, List<String> warnings) {
                // warnings go out after hosts.
                super(Descs.Q_HOST_REPLY);
                this.hosts = hosts;
                this.warnings = warnings;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{hosts, warnings};
            }
        }

        public static final class RecoverKeptSeen extends Typed {
            public final List<KeptChange> keptChanges;

            /**
             * A single list on the wire.
             */
            RecoverKeptSeen(List<KeptChange> keptChanges) {
                super(Descs.Q_RECOVER_KEPT_SEEN_REPLY);
                this.keptChanges = keptChanges;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{keptChanges};
            }
        }

        public static final class RecoverUndo extends Typed {
            /**
             * group is stored as the caller's array, not a copy.
             */
            public final byte[] group;
            public final List<KeptChange> keptChanges;

            RecoverUndo(byte[] group, List<KeptChange> keptChanges) {
                super(Descs.Q_RECOVER_UNDO_REPLY);
                this.group = group;
                this.keptChanges = keptChanges;
            }

            @Override
            public Object[] wireValues() {
                // group goes out at index 0 and the change list at index 1.
                return new Object[]{group, keptChanges};
            }
        }

        public static final class RestoreFromHost extends Typed {
            public final String at;

            /**
             * at may be null, and nothing here checks it.
             */
            RestoreFromHost(String at) {
                super(Descs.Q_RESTORE_FROM_HOST_REPLY);
                this.at = at;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{at};
            }
        }

        public static final class RecoverySheet extends Typed {
            public final List<Records.Host> hosts;

            /**
             * The list holds Records.Host, which is qualified for the same reason as in
             * Replies.Host.
             */
            RecoverySheet(List<Records.Host> hosts) {
                super(Descs.Q_RECOVERY_SHEET_REPLY);
                this.hosts = hosts;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{hosts};
            }
        }

        public static final class KeepWork extends Typed {
            public final long kept;
            /**
             * A bare SetAside resolves to Records.SetAside, because Replies declares no class of
             * that name. Adding one to Replies would silently change this field's type.
             */
            public final List<SetAside> setAside;

            KeepWork(long kept, List<SetAside> setAside) {
                super(Descs.Q_KEEP_WORK_REPLY);
                this.kept = kept;
                this.setAside = setAside;
            }

            @Override
            public Object[] wireValues() {
                // kept is primitive and boxed here, so index 0 is never null. The list at index 1
                // may be.
                return new Object[]{kept, setAside};
            }
        }

        public static final class RecoverFinish extends Typed {
            /**
             * account is primitive and always present, while the reference fields may be null.
             * lostDevices, pairAgain, words and notHeard keep the same relative order they have in
             * Recover's array.
             */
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
                // Five values. account at index 0 is always a non-null Boolean.
                return new Object[]{account, lostDevices, pairAgain, words, notHeard};
            }
        }

        public static final class RecoverCancel extends Typed {
            public final String fingerprint;

            /**
             * fingerprint may be null, and nothing here checks it.
             */
            RecoverCancel(String fingerprint) {
                super(Descs.Q_RECOVER_CANCEL_REPLY);
                this.fingerprint = fingerprint;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{fingerprint};
            }
        }

        public static final class RecoverLostAt extends Typed {
            public final List<LostDevice> lostDevices;

            /**
             * A single list on the wire.
             */
            RecoverLostAt(List<LostDevice> lostDevices) {
                super(Descs.Q_RECOVER_LOST_AT_REPLY);
                this.lostDevices = lostDevices;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{lostDevices};
            }
        }

        public static final class RecoverInvite extends Typed {
            public final String code;
            public final String fingerprint;

            /**
             * Both values are strings and are stored unchecked.
             */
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

        public static final class RecoverStart extends Typed {
            public final String fingerprint;
            public final byte[] identity;

            /**
             * identity is kept as the caller's array.
             */
            RecoverStart(String fingerprint, byte[] identity) {
                super(Descs.Q_RECOVER_START_REPLY);
                this.fingerprint = fingerprint;
                this.identity = identity;
            }

            @Override
            public Object[] wireValues() {
                // identity is the same byte array the constructor received.
                return new Object[]{fingerprint, identity};
            }
        }

        /**
         * This is the largest reply in the file. Its field order must match wireValues() exactly,
         * as stated for Replies.
         */
        public static final class Recover extends Typed {
            /**
             * A boxed field here can carry null so that a reply omits that value. underWay is the
             * one field that cannot be omitted.
             */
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
             * Every parameter except underWay is boxed or a reference, so each may be null, and
             * none is checked. underWay is primitive and always reaches the array as a non-null
             * Boolean.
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
                // Nineteen values, in exactly the constructor's parameter order. underWay sits at
                // index 14 and finished at 15, so the order is not alphabetical and has to be
                // matched against the constructor by hand. Inserting a value anywhere shifts every
                // later index for whatever reads this array.
                return new Object[]{asked, confirmed, endorsed, fingerprint, guardians, held, helper, identity,
                        inEffect, lostAt, lostDevices, pairAgain, proposed, threshold, underWay, finished, words,
                        keptChanges, notHeard};
            }
        }

        /**
         * This reply has the same six fields, in the same order, as GuardingEndorse,
         * GuardingNever, GuardingConfirmChange and Guarding. Only the Descs constant differs.
         * These are separate classes, so changing the shape of one leaves the other four as they
         * were.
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
                // nowMs is the only primitive, so index 4 is always a non-null Long. The five
                // lists at the other positions may be null.
                return new Object[]{accepted, asked, guarding, namedInChange, nowMs, noLongerNeeded};
            }
        }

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

        public static final class GuardingCaution extends Typed {
            public final String caution;
            public final String name;

            /**
             * caution goes out before name.
             */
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

        public static final class GuardingAccept extends Typed {
            /**
             * already is primitive, so index 0 of the array is always a non-null Boolean. name and
             * persona may be null.
             */
            public final boolean already;
            public final String name;
            /**
             * persona is stored as the caller's array, not a copy.
             */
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

        public static final class GuardingInvite extends Typed {
            public final String code;
            public final String name;

            /**
             * code goes out before name.
             */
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
         * This reply has the same layout as the other four guarding replies. accepted, asked and
         * namedInChange are plain string lists, and nothing here relates their contents to one
         * another.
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

        public static final class GuardiansAsk extends Typed {
            public final String name;

            /**
             * A single value on the wire.
             */
            GuardiansAsk(String name) {
                super(Descs.Q_GUARDIANS_ASK_REPLY);
                this.name = name;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{name};
            }
        }

        public static final class GuardiansSet extends Typed {
            /**
             * delay and delayText arrive as separate arguments. Nothing here keeps the text in
             * step with the number.
             */
            public final long delay;
            public final String delayText;
            public final List<String> names;
            public final boolean pending;
            public final long threshold;

            /**
             * Five values. delay at index 0, pending at index 3 and threshold at index 4 are never
             * null.
             */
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
         * The flags and counts here are primitive, and the lists are references that may be null.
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

            /**
             * This reply has twelve values. guardians (index 7) and names (index 8) are set
             * independently. Nothing here requires names.size() to equal guardians, or threshold
             * to be at most guardians.
             */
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
                // data and frozen are primitive booleans, so indexes 3 and 6 are never null.
                return new Object[]{asked, changes, copyFull, data, delay, delayText, frozen, guardians, names, ready,
                        recoveries, threshold};
            }
        }

        /**
         * One reply carries counts, flags and holder names for one space. Its field order is the
         * wire order, like every record here.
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
            /**
             * This is set independently of fullHolders. Nothing here derives it from that list
             * being empty.
             */
            public final boolean noFullHolder;

            /**
             * This reply has twelve values. The eight primitives always go out as non-null boxes.
             * space, checkpoint, stale and fullHolders are references and may be null.
             */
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

        public static final class HistoryEmpty extends Typed {
            public final long bytes;
            public final long left;
            public final long objects;

            /**
             * All three fields are primitive, so the array always holds three non-null Longs.
             */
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
         * This is one page of results. spaces holds this page's entries, and more and next
         * describe what follows.
         */
        public static final class SpaceUsage extends Typed {
            /**
             * This has to be qualified. A bare SpaceUsage here would resolve to this reply class
             * rather than to the record type.
             */
            public final List<Records.SpaceUsage> spaces;
            public final boolean more;
            public final Long next;

            /**
             * more is primitive and next is boxed, so next may be null. The constructor does not
             * tie next to more.
             */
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
         * This reply mixes required primitive counts with optional boxed values.
         */
        public static final class FreeSpace extends Typed {
            public final long bytes;
            public final Boolean deleted;
            public final Long left;
            public final long objects;
            public final OnlyHere onlyHere;
            public final Boolean unchecked;
            public final List<String> unsure;

            /**
             * bytes and objects are primitive and always present. deleted, left and unchecked are
             * boxed and may be null, as may onlyHere and unsure.
             */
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
                // The nested OnlyHere record goes in as one element at index 4. It is not
                // flattened into its bytes and files.
                return new Object[]{bytes, deleted, left, objects, onlyHere, unchecked, unsure};
            }
        }

        public static final class KeepOld extends Typed {
            public final String keep;

            /**
             * A single string on the wire. It may be null.
             */
            KeepOld(String keep) {
                super(Descs.Q_KEEP_OLD_REPLY);
                this.keep = keep;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{keep};
            }
        }

        public static final class Retention extends Typed {
            public final String retention;

            /**
             * A single string on the wire. It may be null.
             */
            Retention(String retention) {
                super(Descs.Q_RETENTION_REPLY);
                this.retention = retention;
            }

            @Override
            public Object[] wireValues() {
                return new Object[]{retention};
            }
        }

        public static final class Unpin extends Typed {
            public final boolean onDemand;
            public final String path;

            /**
             * This has the same two fields, in the same order, as Pin. Only the Descs constant
             * tells the two replies apart.
             */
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

        public static final class Pin extends Typed {
            public final boolean onDemand;
            public final String path;

            /**
             * This has the same shape as Unpin. onDemand is always present, while path may be
             * null.
             */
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

        public static final class Restore extends Typed {
            public final String path;
            public final long version;

            /**
             * version is primitive, so index 1 is always a non-null Long.
             */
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
    }
}
