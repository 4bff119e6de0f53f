/*
 * Builds one typed record from a numeric record code and an array of field values that are already
 * decoded. The code picks the record class, and each array slot is cast by position to the type of
 * the matching constructor parameter. A single shared instance, ONE, does the work and keeps no
 * state of its own, so calls don't depend on each other and can come in any order. Codes 0 to 116
 * yield reply records, 117 and 118 yield program records, and any other code fails. The caller
 * must fill the array in the constructor's parameter order, because nothing here checks names or
 * lengths.
 */
package network.cardinal.client.wire;

import java.util.List;

/**
 * Package-private and final: only classes in this package can refer to it by name, and nothing can
 * extend it.
 */
final class ReplyMaker extends Maker {

    /**
     * Shared instance used in place of new makers; with no fields to hold, this one object answers
     * every call the same way.
     */
    static final ReplyMaker ONE = new ReplyMaker();

    @Override
    public Typed make(int code, Object[] fields) {
        // Switch expression: every arm either yields a new record or throws, so there is no
        // fall-through, and the default arm catches every unlisted int, negatives included.
        return switch (code) {
            // Example: code 0 with fields {7L, "x"} builds Hello(7L, "x"), but {7, "x"} throws,
            // because the literal 7 is boxed as an Integer and fails the (Long) cast.
            case 0 -> new Records.Replies.Hello((Long) fields[0], (String) fields[1]);
            // Second-widest layout here: 37 slots, indexes 0 to 36, mixing nested records such as
            // Records.Bluetooth and Records.Network with raw Lists and byte arrays. If one value
            // is missing, every later slot shifts, which usually breaks a cast further on. Where
            // neighbouring types happen to match, values land in the wrong parameter without any
            // error.
            case 1 -> new Records.Replies.Status((Records.Bluetooth) fields[0], (Long) fields[1], (Records.Conditions) fields[2], (Long) fields[3], (Records.Copies) fields[4], (List) fields[5], (Boolean) fields[6], (String) fields[7], (Long) fields[8], (byte[]) fields[9], (byte[]) fields[10], (Records.Inspection) fields[11], (List) fields[12], (String) fields[13], (String) fields[14], (String) fields[15], (String) fields[16], (Long) fields[17], (String) fields[18], (Records.Network) fields[19], (Long) fields[20], (Long) fields[21], (Records.OldVersions) fields[22], (Records.Pairing) fields[23], (List) fields[24], (Boolean) fields[25], (Records.Progress) fields[26], (Boolean) fields[27], (Boolean) fields[28], (String) fields[29], (Records.Router) fields[30], (List) fields[31], (Long) fields[32], (Boolean) fields[33], (Long) fields[34], (Records.Redial) fields[35], (List) fields[36]);
            case 2 -> new Records.Replies.Conditions((Boolean) fields[0], (Boolean) fields[1], (Boolean) fields[2]);
            // One-slot record: an array of length one is enough, and only fields[0] is read.
            case 3 -> new Records.Replies.NetworkChanged((Long) fields[0]);
            // The (List) casts are raw: they check only that the slot holds a List, not what its
            // elements are, so a wrong element type surfaces later, when the list is read.
            case 4 -> new Records.Replies.SetupBegin((List) fields[0], (List) fields[1]);
            case 5 -> new Records.Replies.SetupFinish((String) fields[0], (String) fields[1]);
            case 6 -> new Records.Replies.Me((String) fields[0], (Boolean) fields[1]);
            // Devices shares its (List, Boolean, Long) layout with Contacts, Conversations,
            // Invitations, Introductions, Conflicts, SpaceUsage, PeerList, AppQuestions, Approvals
            // and AppOffers. An array meant for any one of them therefore casts cleanly under any
            // of these codes, and only the code decides which record comes back.
            case 7 -> new Records.Replies.Devices((List) fields[0], (Boolean) fields[1], (Long) fields[2]);
            case 8 -> new Records.Replies.DeviceRename((byte[]) fields[0], (String) fields[1]);
            case 9 -> new Records.Replies.RemoveDevice((Long) fields[0], (String) fields[1]);
            case 10 -> new Records.Replies.PairShow((List) fields[0], (String) fields[1]);
            case 11 -> new Records.Replies.PairStatus((String) fields[0], (String) fields[1], (String) fields[2], (Boolean) fields[3], (String) fields[4], (String) fields[5]);
            case 12 -> new Records.Replies.PairType((String) fields[0]);
            case 13 -> new Records.Replies.Contacts((List) fields[0], (Boolean) fields[1], (Long) fields[2]);
            case 14 -> new Records.Replies.Contact((String) fields[0], (String) fields[1], (Boolean) fields[2], (String) fields[3], (List) fields[4], (String) fields[5], (String) fields[6]);
            // ContactStatus takes 25 slots, indexes 0 to 24; slot 13 is a nested Records.Nearby
            // and slot 17 a nested Records.Router.
            case 15 -> new Records.Replies.ContactStatus((List) fields[0], (Boolean) fields[1], (byte[]) fields[2], (Long) fields[3], (Boolean) fields[4], (List) fields[5], (Long) fields[6], (String) fields[7], (Long) fields[8], (Boolean) fields[9], (Long) fields[10], (Long) fields[11], (String) fields[12], (Records.Nearby) fields[13], (List) fields[14], (Boolean) fields[15], (Boolean) fields[16], (Records.Router) fields[17], (List) fields[18], (String) fields[19], (List) fields[20], (Boolean) fields[21], (List) fields[22], (Boolean) fields[23], (Long) fields[24]);
            case 16 -> new Records.Replies.Conversations((List) fields[0], (Boolean) fields[1], (Long) fields[2]);
            case 17 -> new Records.Replies.Messages((byte[]) fields[0], (List) fields[1], (String) fields[2], (Boolean) fields[3], (byte[]) fields[4]);
            case 18 -> new Records.Replies.Say((Boolean) fields[0]);
            case 19 -> new Records.Replies.SaveAttachment((String) fields[0], (Long) fields[1]);
            case 20 -> new Records.Replies.MarkRead((Boolean) fields[0], (Boolean) fields[1], (String) fields[2]);
            case 21 -> new Records.Replies.ReadMarkers((Boolean) fields[0]);
            case 22 -> new Records.Replies.Invite((String) fields[0]);
            case 23 -> new Records.Replies.Accept((String) fields[0], (byte[]) fields[1], (Boolean) fields[2]);
            case 24 -> new Records.Replies.Invitations((List) fields[0], (Boolean) fields[1], (Long) fields[2]);
            case 25 -> new Records.Replies.Introductions((List) fields[0], (Boolean) fields[1], (Long) fields[2]);
            case 26 -> new Records.Replies.IntroductionAccept((String) fields[0], (byte[]) fields[1]);
            case 27 -> new Records.Replies.Groups((List) fields[0], (List) fields[1], (Boolean) fields[2], (Long) fields[3], (List) fields[4]);
            case 28 -> new Records.Replies.GroupCreate((byte[]) fields[0], (String) fields[1]);
            case 29 -> new Records.Replies.GroupJoin((byte[]) fields[0], (String) fields[1], (Boolean) fields[2], (Boolean) fields[3]);
            case 30 -> new Records.Replies.GroupLeave((List) fields[0]);
            case 31 -> new Records.Replies.GroupReach((Boolean) fields[0], (Boolean) fields[1], (Boolean) fields[2]);
            case 32 -> new Records.Replies.GroupRemove((byte[]) fields[0], (List) fields[1], (byte[]) fields[2]);
            case 33 -> new Records.Replies.GroupMembers((byte[]) fields[0], (List) fields[1], (String) fields[2], (Boolean) fields[3], (Long) fields[4]);
            case 34 -> new Records.Replies.GroupConnect((Boolean) fields[0]);
            case 35 -> new Records.Replies.GroupRole((byte[]) fields[0], (byte[]) fields[1]);
            case 36 -> new Records.Replies.GroupPostAgain((Long) fields[0]);
            case 37 -> new Records.Replies.GroupConfirmMove((Long) fields[0]);
            case 38 -> new Records.Replies.GroupLeaving((List) fields[0], (Boolean) fields[1], (byte[]) fields[2], (String) fields[3], (List) fields[4]);
            case 39 -> new Records.Replies.GroupRejoin((byte[]) fields[0], (String) fields[1]);
            // Both slots are nested records, Records.Call and Records.CallEnded, cast as whole
            // objects rather than built here.
            case 40 -> new Records.Replies.Call((Records.Call) fields[0], (Records.CallEnded) fields[1]);
            case 41 -> new Records.Replies.ClipCopy((Long) fields[0]);
            case 42 -> new Records.Replies.Clip((String) fields[0], (Boolean) fields[1], (Long) fields[2], (String) fields[3]);
            case 43 -> new Records.Replies.Files((List) fields[0], (String) fields[1], (Records.Place) fields[2], (Boolean) fields[3], (Long) fields[4]);
            case 44 -> new Records.Replies.Mkdir((String) fields[0]);
            case 45 -> new Records.Replies.Move((String) fields[0]);
            case 46 -> new Records.Replies.Remove((String) fields[0]);
            case 47 -> new Records.Replies.Copy((String) fields[0]);
            case 48 -> new Records.Replies.Put((String) fields[0]);
            case 49 -> new Records.Replies.Save((String) fields[0], (Long) fields[1]);
            case 50 -> new Records.Replies.Write((String) fields[0]);
            case 51 -> new Records.Replies.Share((Boolean) fields[0], (String) fields[1]);
            case 52 -> new Records.Replies.Mount((String) fields[0]);
            case 53 -> new Records.Replies.Flush((Long) fields[0]);
            case 54 -> new Records.Replies.Conflicts((List) fields[0], (Boolean) fields[1], (Long) fields[2]);
            case 55 -> new Records.Replies.History((String) fields[0], (List) fields[1], (Boolean) fields[2], (Long) fields[3]);
            case 56 -> new Records.Replies.Restore((String) fields[0], (Long) fields[1]);
            case 57 -> new Records.Replies.Pin((Boolean) fields[0], (String) fields[1]);
            case 58 -> new Records.Replies.Unpin((Boolean) fields[0], (String) fields[1]);
            case 59 -> new Records.Replies.Retention((String) fields[0]);
            case 60 -> new Records.Replies.KeepOld((String) fields[0]);
            case 61 -> new Records.Replies.FreeSpace((Long) fields[0], (Boolean) fields[1], (Long) fields[2], (Long) fields[3], (Records.OnlyHere) fields[4], (Boolean) fields[5], (List) fields[6]);
            case 62 -> new Records.Replies.SpaceUsage((List) fields[0], (Boolean) fields[1], (Long) fields[2]);
            case 63 -> new Records.Replies.HistoryEmpty((Long) fields[0], (Long) fields[1], (Long) fields[2]);
            // Light takes 12 slots, indexes 0 to 11, with byte arrays at slots 0 and 3.
            case 64 -> new Records.Replies.Light((byte[]) fields[0], (Boolean) fields[1], (Boolean) fields[2], (byte[]) fields[3], (Long) fields[4], (Long) fields[5], (Long) fields[6], (Long) fields[7], (String) fields[8], (Boolean) fields[9], (List) fields[10], (Boolean) fields[11]);
            case 65 -> new Records.Replies.Guardians((List) fields[0], (List) fields[1], (List) fields[2], (Boolean) fields[3], (Long) fields[4], (String) fields[5], (Boolean) fields[6], (Long) fields[7], (List) fields[8], (List) fields[9], (List) fields[10], (Long) fields[11]);
            case 66 -> new Records.Replies.GuardiansSet((Long) fields[0], (String) fields[1], (List) fields[2], (Boolean) fields[3], (Long) fields[4]);
            case 67 -> new Records.Replies.GuardiansAsk((String) fields[0]);
            case 68 -> new Records.Replies.Guarding((List) fields[0], (List) fields[1], (List) fields[2], (List) fields[3], (Long) fields[4], (List) fields[5]);
            case 69 -> new Records.Replies.GuardingInvite((String) fields[0], (String) fields[1]);
            case 70 -> new Records.Replies.GuardingAccept((Boolean) fields[0], (String) fields[1], (byte[]) fields[2]);
            // Shares its six-slot layout (four Lists, a Long, then a List) with Guarding,
            // GuardingNever, GuardingEndorse and GuardingConfirm, so the casts alone cannot tell
            // these five apart.
            case 71 -> new Records.Replies.GuardingConfirmChange((List) fields[0], (List) fields[1], (List) fields[2], (List) fields[3], (Long) fields[4], (List) fields[5]);
            case 72 -> new Records.Replies.GuardingNever((List) fields[0], (List) fields[1], (List) fields[2], (List) fields[3], (Long) fields[4], (List) fields[5]);
            case 73 -> new Records.Replies.GuardingCaution((String) fields[0], (String) fields[1]);
            case 74 -> new Records.Replies.GuardingEndorse((List) fields[0], (List) fields[1], (List) fields[2], (List) fields[3], (Long) fields[4], (List) fields[5]);
            case 75 -> new Records.Replies.GuardingConfirm((List) fields[0], (List) fields[1], (List) fields[2], (List) fields[3], (Long) fields[4], (List) fields[5]);
            // Recover takes 19 slots, indexes 0 to 18; slots 7 and 17 are the only non-boxed,
            // non-String types besides the Lists.
            case 76 -> new Records.Replies.Recover((Boolean) fields[0], (Long) fields[1], (Long) fields[2], (String) fields[3], (Long) fields[4], (Long) fields[5], (Boolean) fields[6], (byte[]) fields[7], (Boolean) fields[8], (Long) fields[9], (List) fields[10], (List) fields[11], (Long) fields[12], (Long) fields[13], (Boolean) fields[14], (Boolean) fields[15], (String) fields[16], (List) fields[17], (List) fields[18]);
            case 77 -> new Records.Replies.RecoverStart((String) fields[0], (byte[]) fields[1]);
            case 78 -> new Records.Replies.RecoverInvite((String) fields[0], (String) fields[1]);
            case 79 -> new Records.Replies.RecoverLostAt((List) fields[0]);
            case 80 -> new Records.Replies.RecoverCancel((String) fields[0]);
            case 81 -> new Records.Replies.RecoverFinish((Boolean) fields[0], (List) fields[1], (List) fields[2], (String) fields[3], (List) fields[4]);
            case 82 -> new Records.Replies.KeepWork((Long) fields[0], (List) fields[1]);
            case 83 -> new Records.Replies.RecoverySheet((List) fields[0]);
            case 84 -> new Records.Replies.RestoreFromHost((String) fields[0]);
            case 85 -> new Records.Replies.RecoverUndo((byte[]) fields[0], (List) fields[1]);
            case 86 -> new Records.Replies.RecoverKeptSeen((List) fields[0]);
            case 87 -> new Records.Replies.RecoverStopWaiting((List) fields[0], (List) fields[1]);
            case 88 -> new Records.Replies.Router((String) fields[0], (Boolean) fields[1], (String) fields[2], (List) fields[3], (Records.Network) fields[4], (Boolean) fields[5], (String) fields[6], (Long) fields[7], (Boolean) fields[8]);
            // Although it shares its name with the nested record Records.Bluetooth used in slot 0
            // of Status, this is a distinct class under Records.Replies, built from its own 12
            // slots.
            case 89 -> new Records.Replies.Bluetooth((Boolean) fields[0], (Long) fields[1], (String) fields[2], (String) fields[3], (Boolean) fields[4], (Long) fields[5], (String) fields[6], (Long) fields[7], (Long) fields[8], (String) fields[9], (Long) fields[10], (Boolean) fields[11]);
            case 90 -> new Records.Replies.Network((Boolean) fields[0], (Boolean) fields[1], (Boolean) fields[2], (Boolean) fields[3], (String) fields[4], (String) fields[5], (Boolean) fields[6]);
            case 91 -> new Records.Replies.Host((List) fields[0], (List) fields[1]);
            case 92 -> new Records.Replies.HostOff((List) fields[0]);
            case 93 -> new Records.Replies.PeerAdd((String) fields[0]);
            case 94 -> new Records.Replies.PeerList((List) fields[0], (Boolean) fields[1], (Long) fields[2]);
            case 95 -> new Records.Replies.HostOffer((List) fields[0], (String) fields[1], (List) fields[2]);
            case 96 -> new Records.Replies.HostAccept((String) fields[0]);
            case 97 -> new Records.Replies.HostEnd((Boolean) fields[0]);
            case 98 -> new Records.Replies.Hosting((List) fields[0], (List) fields[1], (String) fields[2], (List) fields[3]);
            case 99 -> new Records.Replies.InspectOn((byte[]) fields[0], (Long) fields[1]);
            case 100 -> new Records.Replies.InspectOff((Boolean) fields[0]);
            // Inspect's slots 0, 1 and 4 are nested records passed through whole; only the last
            // three slots are plain values.
            case 101 -> new Records.Replies.Inspect((Records.ThisDevice) fields[0], (Records.Identity) fields[1], (List) fields[2], (List) fields[3], (Records.Store) fields[4], (String) fields[5], (Boolean) fields[6], (Long) fields[7]);
            case 102 -> new Records.Replies.InspectIdentity((List) fields[0], (List) fields[1], (byte[]) fields[2], (List) fields[3], (Records.Value) fields[4], (Boolean) fields[5], (Long) fields[6]);
            // Widest layout here: 30 slots, indexes 0 to 29. Slot 19 is cast to Kind, a type named
            // outside the Records namespace, as is slot 10 of InspectNode.
            case 103 -> new Records.Replies.InspectSpace((Boolean) fields[0], (Long) fields[1], (Long) fields[2], (Long) fields[3], (byte[]) fields[4], (byte[]) fields[5], (Long) fields[6], (List) fields[7], (Boolean) fields[8], (List) fields[9], (byte[]) fields[10], (List) fields[11], (String) fields[12], (List) fields[13], (Long) fields[14], (Long) fields[15], (Boolean) fields[16], (byte[]) fields[17], (Long) fields[18], (Kind) fields[19], (List) fields[20], (Long) fields[21], (Records.Root) fields[22], (Long) fields[23], (Records.Stats) fields[24], (byte[]) fields[25], (Long) fields[26], (Long) fields[27], (Boolean) fields[28], (Long) fields[29]);
            case 104 -> new Records.Replies.InspectEntries((List) fields[0], (Long) fields[1], (Long) fields[2], (Boolean) fields[3], (Long) fields[4]);
            case 105 -> new Records.Replies.InspectEntry((Boolean) fields[0], (List) fields[1], (byte[]) fields[2], (Records.Value) fields[3], (List) fields[4], (Long) fields[5], (Records.Value) fields[6], (byte[]) fields[7], (List) fields[8], (Boolean) fields[9], (Records.Weight) fields[10], (Records.Value) fields[11], (Boolean) fields[12], (Long) fields[13]);
            case 106 -> new Records.Replies.InspectNodes((List) fields[0], (Long) fields[1], (Boolean) fields[2], (Long) fields[3]);
            case 107 -> new Records.Replies.InspectNode((Long) fields[0], (Long) fields[1], (Long) fields[2], (byte[]) fields[3], (byte[]) fields[4], (Boolean) fields[5], (Boolean) fields[6], (List) fields[7], (List) fields[8], (byte[]) fields[9], (Kind) fields[10], (String) fields[11], (byte[]) fields[12], (Long) fields[13], (String) fields[14], (List) fields[15], (Records.Value) fields[16], (Boolean) fields[17], (Long) fields[18]);
            case 108 -> new Records.Replies.DebugTree((Long) fields[0], (byte[]) fields[1], (byte[]) fields[2], (List) fields[3], (Boolean) fields[4], (Boolean) fields[5], (Long) fields[6], (byte[]) fields[7], (List) fields[8], (List) fields[9], (Boolean) fields[10], (Long) fields[11]);
            // Speedtest is a String followed by seven Longs, so eight slots in all.
            case 109 -> new Records.Replies.Speedtest((String) fields[0], (Long) fields[1], (Long) fields[2], (Long) fields[3], (Long) fields[4], (Long) fields[5], (Long) fields[6], (Long) fields[7]);
            case 110 -> new Records.Replies.AppQuestions((List) fields[0], (Boolean) fields[1], (Long) fields[2]);
            case 111 -> new Records.Replies.Approvals((List) fields[0], (Boolean) fields[1], (Long) fields[2]);
            case 112 -> new Records.Replies.AppOffers((List) fields[0], (Boolean) fields[1], (Long) fields[2]);
            case 113 -> new Records.Replies.AppJoin((byte[]) fields[0], (String) fields[1]);
            case 114 -> new Records.Replies.Wake((Long) fields[0]);
            case 115 -> new Records.Replies.Deleted((List) fields[0], (String) fields[1], (Boolean) fields[2], (Long) fields[3]);
            case 116 -> new Records.Replies.Undelete((byte[]) fields[0], (String) fields[1]);
            // From here the codes build Records.Program records rather than Records.Replies; both
            // come back as Typed, so a caller cannot tell them apart by the return type alone.
            case 117 -> new Records.Program.Store((Records.DataHeld) fields[0], (String) fields[1], (String) fields[2], (String) fields[3]);
            // Clear takes no fields and never reads the array, so this is the one code that
            // accepts an empty array and would not throw even if fields were null.
            case 118 -> new Records.Program.Clear();
            // Any code outside 0 to 118 ends here with no record built; the message carries the
            // rejected code, for example "no record 119".
            default -> throw new IllegalStateException("no record " + code);
        };
    }
}
