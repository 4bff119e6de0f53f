/*
 * Turns a tag id and its already-decoded parts into one record value from Records, by picking the
 * record for the id and casting each part, by position, into that record's constructor. Callers
 * pass the parts as an Object array in the record's own component order. Nested records, lists and
 * byte arrays must already be built, so inner values are made before the value that holds them.
 * The shared instance ONE carries no state, and an id with no record ends in an
 * IllegalStateException.
 */
package network.cardinal.client.wire;

import java.util.List;

/** Assembles {@link Records} values from parsed tag id and parts. */
final class RecordMaker extends Maker {

    /**
     * Single shared instance. The class declares no fields, so one object can serve every caller,
     * and repeated make calls leave nothing behind that could affect the next one.
     */
    static final RecordMaker ONE = new RecordMaker();

    /**
     * Overrides the hook inherited from Maker. The switch result must be a Typed, so every Records
     * type built below has to be assignable to Typed.
     */
    @Override
    public Typed make(final int id, final Object[] v) {
        // Each arm reads v only at the indexes it names, left to right, so v must be at least as
        // long as the record's part count. A shorter array throws ArrayIndexOutOfBoundsException
        // at the first missing index, while extra slots are ignored. A part of the wrong class
        // throws ClassCastException, but a null part passes every cast unchanged. For example, id
        // 25 with v = {3L, 7L} gives new Frames(3L, 7L), while id 23 with an Integer in v[0]
        // fails, so whole numbers must arrive boxed as Long.
        return switch (id) {
            // Ids here run in the character-code order of the record names, starting at 0 with
            // AppOffer and ending at 102 with Weight. The numbers are literal, so renumbering an
            // arm changes which record a given stored or received id produces.
            case 0 -> new Records.AppOffer(
                    (String) v[0], (String) v[1], (String) v[2], (String) v[3], (byte[]) v[4]);
            // The List cast at v[6] is raw and unchecked, so the list's elements are not inspected
            // here. A wrong element type surfaces only where the list is later read, not during
            // make.
            case 1 -> new Records.AppQuestion(
                    (String) v[0], (Long) v[1], (String) v[2], (String) v[3], (String) v[4], (String) v[5], (List) v[6]);
            case 2 -> new Records.AppSpace((String) v[0], (byte[]) v[1]);
            // Approval needs nine parts, v[0] to v[8]. A Boolean slot given a String throws
            // ClassCastException before the record constructor runs.
            case 3 -> new Records.Approval((Boolean) v[0],
                    (String) v[1], (String) v[2], (byte[]) v[3], (String) v[4], (String) v[5], (Boolean) v[6], (Boolean) v[7], (byte[]) v[8]);
            case 4 -> new Records.AttachedLog((Long) v[0], (Long) v[1], (byte[]) v[2]);
            case 5 -> new Records.Attachment((String) v[0], (Long) v[1], (String) v[2]);
            // Bluetooth reads twelve parts, v[0] to v[11]. An eleven-element array throws only
            // after the first eleven casts succeed, when v[11] is read.
            case 6 -> new Records.Bluetooth((Boolean) v[0],
                    (Long) v[1], (String) v[2], (String) v[3], (Boolean) v[4], (Long) v[5], (String) v[6], (Long) v[7], (Long) v[8], (String) v[9], (Long) v[10], (Boolean) v[11]);
            // Call holds already-built records: v[0] must be a Frames value (the record made by id
            // 25), v[15] a Member (id 48) and v[18] a GroupReach (id 28). Those parts are
            // therefore made before this one.
            case 7 -> new Records.Call(
                    (Records.Frames) v[0],
                    (byte[]) v[1],
                    (byte[]) v[2],
                    (Long) v[3],
                    (String) v[4],
                    (List) v[5],
                    (Long) v[6],
                    (String) v[7],
                    (Long) v[8],
                    (String) v[9],
                    (List) v[10],
                    (byte[]) v[11],
                    (List) v[12],
                    (List) v[13],
                    (Boolean) v[14],
                    (Records.Member) v[15],
                    (List) v[16],
                    (Boolean) v[17],
                    (Records.GroupReach) v[18],
                    (Boolean) v[19]);
            // CallEnded is built here and also appears as a part of Group at v[19] and of Offer at
            // v[6].
            case 8 -> new Records.CallEnded(
                    (byte[]) v[0],
                    (String) v[1],
                    (byte[]) v[2],
                    (String) v[3],
                    (byte[]) v[4],
                    (Long) v[5]);
            case 9 -> new Records.Conditions((Boolean) v[0], (Boolean) v[1], (Boolean) v[2]);
            case 10 -> new Records.Conflict(
                    (List) v[0],
                    (Boolean) v[1],
                    (String) v[2],
                    (List) v[3]);
            // Contact takes eighteen parts and reads a Met record, the one made by id 50, from
            // v[4].
            case 11 -> new Records.Contact((String) v[0],
                    (Boolean) v[1], (byte[]) v[2], (Boolean) v[3], (Records.Met) v[4], (String) v[5], (Boolean) v[6], (Boolean) v[7], (String) v[8], (String) v[9], (Boolean) v[10], (Boolean) v[11], (String) v[12], (Boolean) v[13], (Long) v[14], (Boolean) v[15], (Long) v[16], (String) v[17]);
            case 12 -> new Records.ContactReach((List) v[0], (Boolean) v[1], (Boolean) v[2], (Boolean) v[3]);
            // ContactsDevice expects an Unreadable (id 95) at v[16] and a KnownPath (id 44) at
            // v[18]. A null in either slot is handed to the constructor as is.
            case 13 -> new Records.ContactsDevice((String) v[0],
                    (Long) v[1], (Long) v[2], (String) v[3], (Long) v[4], (Boolean) v[5], (byte[]) v[6], (Boolean) v[7], (Long) v[8], (String) v[9], (Long) v[10], (Long) v[11], (String) v[12], (Long) v[13], (String) v[14], (String) v[15], (Records.Unreadable) v[16], (Long) v[17], (Records.KnownPath) v[18], (Boolean) v[19]);
            // Conversation embeds a LastMessage (id 45) at v[3] and a ContactReach (id 12) at
            // v[8].
            case 14 -> new Records.Conversation((Boolean) v[0],
                    (byte[]) v[1], (Boolean) v[2], (Records.LastMessage) v[3], (String) v[4], (Boolean) v[5], (Boolean) v[6], (String) v[7], (Records.ContactReach) v[8], (Boolean) v[9], (String) v[10], (Boolean) v[11], (Long) v[12]);
            case 15 -> new Records.Copies((Long) v[0], (Long) v[1], (Long) v[2], (List) v[3], (Long) v[4], (Long) v[5], (Long) v[6]);
            case 16 -> new Records.DataHeld((Long) v[0], (Boolean) v[1], (Long) v[2], (Long) v[3], (Long) v[4], (Boolean) v[5], (Long) v[6], (Long) v[7], (Long) v[8]);
            case 17 -> new Records.DeletedFile((String) v[0],
                    (Boolean) v[1], (byte[]) v[2], (Boolean) v[3], (String) v[4], (Long) v[5], (Long) v[6]);
            // Device takes a Fetch record (id 23) at v[2] and an Unreadable (id 95) at v[9],
            // alongside eleven plain parts.
            case 18 -> new Records.Device(
                    (String) v[0],
                    (String) v[1],
                    (Records.Fetch) v[2],
                    (byte[]) v[3],
                    (String) v[4],
                    (Boolean) v[5],
                    (String) v[6],
                    (Boolean) v[7],
                    (String) v[8],
                    (Records.Unreadable) v[9],
                    (Long) v[10],
                    (Long) v[11],
                    (Boolean) v[12]);
            // EncryptionKey is also nested: Identity, id 36, reads one from v[2].
            case 19 -> new Records.EncryptionKey((byte[]) v[0], (Long) v[1], (byte[]) v[2]);
            case 20 -> new Records.Endpoint((String) v[0], (Boolean) v[1], (Boolean) v[2], (String) v[3]);
            // Entry has eighteen parts. The only nested record is a Weight (id 102) at v[16], and
            // v[8] is a raw List.
            case 21 -> new Records.Entry(
                    (Boolean) v[0],
                    (byte[]) v[1],
                    (Boolean) v[2],
                    (Long) v[3],
                    (byte[]) v[4],
                    (byte[]) v[5],
                    (Boolean) v[6],
                    (Boolean) v[7],
                    (List) v[8],
                    (Long) v[9],
                    (byte[]) v[10],
                    (byte[]) v[11],
                    (Boolean) v[12],
                    (Long) v[13],
                    (Boolean) v[14],
                    (Boolean) v[15],
                    (Records.Weight) v[16],
                    (Long) v[17]);
            // Epoch reads a StartedBy (id 87) from its last slot, v[3].
            case 22 -> new Records.Epoch((Long) v[0], (Boolean) v[1], (byte[]) v[2], (Records.StartedBy) v[3]);
            case 23 -> new Records.Fetch((Long) v[0], (Long) v[1], (Long) v[2], (Long) v[3]);
            case 24 -> new Records.File((String) v[0],
                    (Boolean) v[1], (Boolean) v[2], (Boolean) v[3], (String) v[4], (Long) v[5], (Long) v[6], (Long) v[7], (byte[]) v[8], (byte[]) v[9]);
            // Frames has two Long parts and is the record Call expects at v[0].
            case 25 -> new Records.Frames((Long) v[0], (Long) v[1]);
            // Group is one of the widest arms, at twenty parts. Slots v[7], v[9], v[12] and v[19]
            // must hold LastMessage, GroupChange, GroupReach and CallEnded records respectively.
            case 26 -> new Records.Group(
                    (Boolean) v[0],
                    (List) v[1],
                    (List) v[2],
                    (String) v[3],
                    (byte[]) v[4],
                    (Long) v[5],
                    (Boolean) v[6],
                    (Records.LastMessage) v[7],
                    (Long) v[8],
                    (Records.GroupChange) v[9],
                    (String) v[10],
                    (Long) v[11],
                    (Records.GroupReach) v[12],
                    (String) v[13],
                    (Long) v[14],
                    (byte[]) v[15],
                    (List) v[16],
                    (List) v[17],
                    (Boolean) v[18],
                    (Records.CallEnded) v[19]);
            // GroupChange is itself a part of Group at v[9]. Its own parts are plain, with raw
            // Lists at v[3] and v[5].
            case 27 -> new Records.GroupChange((Long) v[0], (String) v[1], (byte[]) v[2], (List) v[3], (Long) v[4], (List) v[5], (String) v[6], (byte[]) v[7]);
            case 28 -> new Records.GroupReach((List) v[0], (Boolean) v[1], (Boolean) v[2], (Boolean) v[3], (Boolean) v[4], (Boolean) v[5], (List) v[6], (List) v[7]);
            case 29 -> new Records.GroupShown((byte[]) v[0], (String) v[1], (List) v[2]);
            case 30 -> new Records.Guarded(
                    (Boolean) v[0],
                    (List) v[1],
                    (Long) v[2],
                    (String) v[3],
                    (Long) v[4],
                    (Long) v[5],
                    (byte[]) v[6],
                    (String) v[7],
                    (List) v[8],
                    (byte[]) v[9],
                    (String) v[10],
                    (List) v[11],
                    (Long) v[12],
                    (Long) v[13],
                    (String) v[14]);
            case 31 -> new Records.GuardianChange(
                    (String) v[0],
                    (Long) v[1],
                    (String) v[2],
                    (Long) v[3],
                    (Long) v[4],
                    (Boolean) v[5],
                    (Long) v[6],
                    (String) v[7],
                    (String) v[8],
                    (Long) v[9],
                    (byte[]) v[10],
                    (Boolean) v[11],
                    (List) v[12],
                    (Long) v[13],
                    (Boolean) v[14],
                    (Boolean) v[15],
                    (Long) v[16],
                    (Long) v[17]);
            case 32 -> new Records.Holder((Boolean) v[0],
                    (Boolean) v[1], (byte[]) v[2], (Long) v[3], (Long) v[4], (Long) v[5], (Long) v[6], (String) v[7], (Boolean) v[8], (String) v[9], (String) v[10], (Boolean) v[11]);
            case 33 -> new Records.Host((List) v[0], (String) v[1], (byte[]) v[2]);
            case 34 -> new Records.Hostable((String) v[0], (Boolean) v[1], (String) v[2], (List) v[3]);
            case 35 -> new Records.Hosting((Boolean) v[0],
                    (List) v[1], (Boolean) v[2], (Long) v[3], (Boolean) v[4], (String) v[5], (Long) v[6], (String) v[7], (Long) v[8], (byte[]) v[9], (List) v[10], (Long) v[11], (byte[]) v[12], (Long) v[13], (Long) v[14], (byte[]) v[15], (Boolean) v[16]);
            // Identity mixes a nested EncryptionKey at v[2] with three raw List parts at v[6],
            // v[8] and v[10].
            case 36 -> new Records.Identity(
                    (Long) v[0], (Boolean) v[1], (Records.EncryptionKey) v[2], (Long) v[3], (Long) v[4], (Boolean) v[5], (List) v[6], (byte[]) v[7], (List) v[8], (Long) v[9], (List) v[10]);
            // IdentityEntry takes a Value record (id 97) at v[2].
            case 37 -> new Records.IdentityEntry(
                    (Long) v[0],
                    (Long) v[1],
                    (Records.Value) v[2],
                    (byte[]) v[3],
                    (Boolean) v[4],
                    (List) v[5],
                    (List) v[6],
                    (Long) v[7],
                    (byte[]) v[8],
                    (String) v[9],
                    (Boolean) v[10]);
            case 38 -> new Records.Inspection((Boolean) v[0], (Long) v[1]);
            case 39 -> new Records.Introduction((String) v[0],
                    (String) v[1], (byte[]) v[2], (String) v[3], (String) v[4], (String) v[5]);
            case 40 -> new Records.Invitation((Boolean) v[0],
                    (Boolean) v[1], (Boolean) v[2], (byte[]) v[3], (Long) v[4], (String) v[5], (Boolean) v[6], (Long) v[7], (Long) v[8], (String) v[9]);
            case 41 -> new Records.KeptChange(
                    (Long) v[0],
                    (String) v[1],
                    (Boolean) v[2],
                    (String) v[3],
                    (byte[]) v[4],
                    (String) v[5],
                    (String) v[6],
                    (List) v[7],
                    (List) v[8],
                    (byte[]) v[9],
                    (String) v[10],
                    (byte[]) v[11]);
            // Key reads a LinkKey (id 46) at v[2], between two byte-array parts.
            case 42 -> new Records.Key((byte[]) v[0],
                    (byte[]) v[1], (Records.LinkKey) v[2], (String) v[3], (String) v[4], (Long) v[5], (Boolean) v[6]);
            // KindCount casts v[3] to Kind rather than to Long. Node, Op, SpaceHeld and WeighedOp
            // read Kind parts too, and WeighedOp reads two.
            case 43 -> new Records.KindCount(
                    (Long) v[0],
                    (Long) v[1],
                    (Long) v[2],
                    (Kind) v[3],
                    (Long) v[4]);
            case 44 -> new Records.KnownPath((String) v[0],
                    (Boolean) v[1], (Long) v[2], (Long) v[3], (Long) v[4], (Long) v[5], (Long) v[6]);
            case 45 -> new Records.LastMessage((String) v[0],
                    (Boolean) v[1], (String) v[2], (Long) v[3]);
            case 46 -> new Records.LinkKey((Long) v[0], (byte[]) v[1]);
            case 47 -> new Records.LostDevice((byte[]) v[0], (String) v[1], (Long) v[2]);
            case 48 -> new Records.Member((Boolean) v[0],
                    (byte[]) v[1], (Boolean) v[2], (Boolean) v[3], (String) v[4], (Boolean) v[5], (String) v[6], (String) v[7], (String) v[8], (String) v[9], (Boolean) v[10], (Boolean) v[11], (String) v[12], (Boolean) v[13], (String) v[14]);
            case 49 -> new Records.Message((List) v[0],
                    (Boolean) v[1], (String) v[2], (byte[]) v[3], (Boolean) v[4], (String) v[5], (List) v[6], (Long) v[7], (byte[]) v[8], (String) v[9], (String) v[10], (Long) v[11]);
            case 50 -> new Records.Met((String) v[0], (String) v[1], (String) v[2], (String) v[3]);
            case 51 -> new Records.Nearby((Boolean) v[0], (Boolean) v[1]);
            case 52 -> new Records.Network(
                    (Boolean) v[0],
                    (Boolean) v[1],
                    (Boolean) v[2],
                    (Boolean) v[3],
                    (String) v[4],
                    (String) v[5],
                    (Boolean) v[6]);
            case 53 -> new Records.NoLongerNeeded((Long) v[0], (byte[]) v[1], (String) v[2], (String) v[3]);
            case 54 -> new Records.Node(
                    (Long) v[0], (Long) v[1], (Long) v[2], (byte[]) v[3], (byte[]) v[4], (Boolean) v[5], (Boolean) v[6], (List) v[7], (byte[]) v[8], (Kind) v[9], (String) v[10], (byte[]) v[11], (Long) v[12]);
            case 55 -> new Records.NodeField((Boolean) v[0], (Long) v[1], (List) v[2]);
            case 56 -> new Records.NodeHistory(
                    (Boolean) v[0], (byte[]) v[1], (Long) v[2], (byte[]) v[3], (Long) v[4], (Long) v[5], (Long) v[6], (Boolean) v[7]);
            case 57 -> new Records.NodeValue((byte[]) v[0], (Long) v[1], (Records.Value) v[2]);
            // Offer reads a GroupReach at v[4] and a CallEnded at v[6], the same nested records
            // that Call and Group use.
            case 58 -> new Records.Offer((String) v[0],
                    (byte[]) v[1], (Long) v[2], (String) v[3], (Records.GroupReach) v[4], (Boolean) v[5], (Records.CallEnded) v[6]);
            // OldVersions reads an OnlyHere (id 60) from v[3].
            case 59 -> new Records.OldVersions((Long) v[0], (Long) v[1], (String) v[2], (Records.OnlyHere) v[3], (Boolean) v[4]);
            case 60 -> new Records.OnlyHere((Long) v[0], (Long) v[1]);
            // Op carries a Kind at v[3] and a Value at v[4].
            case 61 -> new Records.Op(
                    (Long) v[0],
                    (byte[]) v[1],
                    (Long) v[2],
                    (Kind) v[3],
                    (Records.Value) v[4],
                    (Boolean) v[5]);
            case 62 -> new Records.OtherLog((Long) v[0], (Long) v[1], (byte[]) v[2], (String) v[3]);
            case 63 -> new Records.PairAgain((byte[]) v[0], (String) v[1]);
            case 64 -> new Records.Pairing((String) v[0], (String) v[1], (String) v[2], (String) v[3], (String) v[4]);
            case 65 -> new Records.Peer((String) v[0], (String) v[1]);
            case 66 -> new Records.Place((String) v[0], (String) v[1], (byte[]) v[2], (byte[]) v[3]);
            // Policy takes no parts, so v is never read for id 67. An empty array, or even a null
            // v, still yields a Policy, whereas every other id given a null v throws
            // NullPointerException at its first read.
            case 67 -> new Records.Policy();
            case 68 -> new Records.Progress((Long) v[0], (Long) v[1], (Long) v[2], (Long) v[3], (String) v[4], (Long) v[5]);
            case 69 -> new Records.ReachNode((Long) v[0], (List) v[1], (byte[]) v[2], (byte[]) v[3]);
            case 70 -> new Records.ReachSeen(
                    (byte[]) v[0],
                    (List) v[1],
                    (byte[]) v[2],
                    (Boolean) v[3],
                    (Boolean) v[4]);
            case 71 -> new Records.Reaction((Long) v[0], (Boolean) v[1], (String) v[2]);
            case 72 -> new Records.Recovery(
                    (String) v[0],
                    (Long) v[1],
                    (Long) v[2],
                    (Boolean) v[3],
                    (Long) v[4],
                    (Boolean) v[5],
                    (String) v[6],
                    (byte[]) v[7],
                    (Boolean) v[8],
                    (Boolean) v[9],
                    (Boolean) v[10],
                    (Boolean) v[11]);
            // Redial reads a Sparing (id 86) from v[2].
            case 73 -> new Records.Redial((Boolean) v[0], (Boolean) v[1], (Records.Sparing) v[2]);
            case 74 -> new Records.Rejoin((byte[]) v[0], (Long) v[1], (String) v[2]);
            case 75 -> new Records.RelayedFor((String) v[0],
                    (byte[]) v[1], (String) v[2], (byte[]) v[3]);
            case 76 -> new Records.RoleChange((String) v[0], (String) v[1], (String) v[2]);
            case 77 -> new Records.Root((Long) v[0], (byte[]) v[1]);
            // Router reads a Network record (id 52) at v[4].
            case 78 -> new Records.Router((String) v[0],
                    (Boolean) v[1], (String) v[2], (List) v[3], (Records.Network) v[4], (Boolean) v[5], (String) v[6], (Long) v[7], (Boolean) v[8]);
            case 79 -> new Records.SetAside((byte[]) v[0], (byte[]) v[1], (Long) v[2]);
            case 80 -> new Records.Shape((Boolean) v[0], (byte[]) v[1], (String) v[2], (Long) v[3], (Long) v[4]);
            case 81 -> new Records.Signature((byte[]) v[0], (byte[]) v[1]);
            case 82 -> new Records.Space((Long) v[0], (byte[]) v[1], (String) v[2], (Long) v[3], (Long) v[4]);
            // SpaceHeld reads sixteen parts with a Kind at v[12]. All its other slots are Boolean,
            // Long, String or byte array.
            case 83 -> new Records.SpaceHeld(
                    (Boolean) v[0],
                    (Long) v[1],
                    (Long) v[2],
                    (Long) v[3],
                    (Boolean) v[4],
                    (byte[]) v[5],
                    (String) v[6],
                    (Long) v[7],
                    (Long) v[8],
                    (Long) v[9],
                    (Boolean) v[10],
                    (Long) v[11],
                    (Kind) v[12],
                    (Long) v[13],
                    (byte[]) v[14],
                    (Long) v[15]);
            case 84 -> new Records.SpaceMember((byte[]) v[0],
                    (byte[]) v[1], (Boolean) v[2], (Boolean) v[3], (String) v[4], (byte[]) v[5], (Long) v[6]);
            case 85 -> new Records.SpaceUsage(
                    (Boolean) v[0],
                    (Long) v[1],
                    (Long) v[2],
                    (Long) v[3],
                    (Long) v[4],
                    (String) v[5],
                    (String) v[6],
                    (byte[]) v[7]);
            case 86 -> new Records.Sparing((Long) v[0], (Long) v[1]);
            case 87 -> new Records.StartedBy((byte[]) v[0], (byte[]) v[1], (Long) v[2]);
            case 88 -> new Records.Stats((Long) v[0], (Long) v[1]);
            case 89 -> new Records.Step((Long) v[0], (Boolean) v[1], (String) v[2]);
            case 90 -> new Records.Store((Long) v[0], (Long) v[1]);
            case 91 -> new Records.StuckItem((String) v[0], (String) v[1], (Long) v[2], (String) v[3], (Boolean) v[4]);
            case 92 -> new Records.Succession((String) v[0], (String) v[1]);
            case 93 -> new Records.ThisDevice((byte[]) v[0], (byte[]) v[1], (String) v[2]);
            case 94 -> new Records.TreeItem(
                    (Boolean) v[0],
                    (Long) v[1],
                    (String) v[2],
                    (Boolean) v[3],
                    (byte[]) v[4],
                    (String) v[5],
                    (Long) v[6]);
            // Unreadable is read as a part by ContactsDevice at v[16] and by Device at v[9].
            case 95 -> new Records.Unreadable(
                    (String) v[0],
                    (Long) v[1],
                    (String) v[2],
                    (Long) v[3],
                    (Boolean) v[4],
                    (String) v[5]);
            case 96 -> new Records.UnshownNode((String) v[0], (byte[]) v[1]);
            // Value can contain another Value at v[3], so a chain of nested values is assembled
            // innermost first. Slot v[7] must be a Shape (id 80) and v[9] a Scalar. ValueField,
            // NodeValue, IdentityEntry and Op also hold a Value.
            case 97 -> new Records.Value(
                    (Boolean) v[0],
                    (List) v[1],
                    (byte[]) v[2],
                    (Records.Value) v[3],
                    (List) v[4],
                    (Long) v[5],
                    (Long) v[6],
                    (Records.Shape) v[7],
                    (String) v[8],
                    (Scalar) v[9],
                    (String) v[10],
                    (String) v[11]);
            case 98 -> new Records.ValueField((Long) v[0], (Records.Value) v[1]);
            case 99 -> new Records.Version(
                    (Boolean) v[0],
                    (String) v[1],
                    (Boolean) v[2],
                    (Long) v[3],
                    (Long) v[4],
                    (Long) v[5],
                    (String) v[6]);
            case 100 -> new Records.Voice((Boolean) v[0],
                    (byte[]) v[1], (String) v[2], (String) v[3], (byte[]) v[4], (Boolean) v[5], (Boolean) v[6]);
            // WeighedOp reads two Kind parts, v[1] and v[2], between a Long and a Boolean.
            case 101 -> new Records.WeighedOp(
                    (Long) v[0],
                    (Kind) v[1],
                    (Kind) v[2],
                    (Boolean) v[3]);
            // Weight is the highest id, 102, and is itself a part of Entry at v[16].
            case 102 -> new Records.Weight((Long) v[0], (Long) v[1], (Long) v[2], (Long) v[3], (List) v[4], (Long) v[5], (Long) v[6], (Long) v[7]);
            // Any id outside 0 to 102, including negative ones, reaches this arm. The message
            // carries the id, so id 103 reports "no record 103".
            default -> throw new IllegalStateException("no record " + id);
        };
    }
}
