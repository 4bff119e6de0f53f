/*
 * Builds one request record of the Asks family from a numeric id and an array of positional
 * values. The id picks the constructor, and each element is cast to that constructor's parameter
 * type. The class overrides make from Maker and exposes a single shared instance, ONE. No state is
 * kept between calls, so each result depends only on the id and the array passed in. Ids 0 through
 * 140 each have exactly one case, and any other id is rejected.
 */
package network.cardinal.client.wire;

import java.util.List;

/**
 * Holds no fields, so the one instance in ONE can be used by any number of callers at once without
 * coordination.
 */
final class ArgsMaker extends Maker {
    /**
     * Maps id to a record with a plain switch and reads v strictly by position: element 0 becomes
     * the first constructor argument, element 1 the second, and so on. A cast never converts a
     * value, so each element must already be the exact boxed type the cast names. A null element
     * passes every cast unchanged. Elements past those a case reads are ignored.
     */
    @Override
    public Typed make(int id, Object[] v) {
        // The number on each case is the only link between an id and its record. Renumbering or
        // reordering cases changes which record an existing id builds.
        switch (id) {
            // This case and the other no-argument cases never touch v. For these ids the array may
            // be empty, or even null, without error.
            case 0:
                return new Asks.Hello();
            // Cases that read v throw ArrayIndexOutOfBoundsException when the array is shorter
            // than the highest index read, and NullPointerException when v is null. Here v needs
            // at least two elements.
            case 1:
                // Every numeric argument in this table is cast to Long. For example, id 1 with v =
                // {5L, 10L} returns new Asks.Status(5L, 10L). The same call with a
                // java.lang.Integer 5 in place of 5L throws ClassCastException instead of
                // widening.
                return new Asks.Status((Long) v[0], (Long) v[1]);
            case 2:
                return new Asks.Watch((Boolean) v[0]);
            case 3:
                return new Asks.Stop();
            case 4:
                return new Asks.Reload();
            case 5:
                return new Asks.Conditions((Boolean) v[0], (Boolean) v[1]);
            case 6:
                return new Asks.NetworkChanged((String) v[0]);
            case 7:
                return new Asks.SetupBegin();
            case 8:
                // The List casts are raw, so the element type of each list is not checked here. A
                // list holding the wrong element type is accepted, and fails only if and where its
                // elements are later read as a specific type.
                return new Asks.SetupFinish((String) v[0], (List) v[1], (String) v[2]);
            case 9:
                return new Asks.Me((String) v[0]);
            case 10:
                return new Asks.Devices((Long) v[0], (Long) v[1]);
            case 11:
                return new Asks.DeviceRename((Ref) v[0], (String) v[1]);
            case 12:
                // Types alternate by position here (Ref, Boolean, String). Putting a value in the
                // wrong slot fails at the cast with ClassCastException, not later.
                return new Asks.RemoveDevice((Ref) v[0], (Boolean) v[1], (String) v[2]);
            case 13:
                return new Asks.PairShow((String) v[0]);
            case 14:
                return new Asks.PairStatus();
            case 15:
                return new Asks.PairType((String) v[0], (String) v[1], (Boolean) v[2], (String) v[3], (String) v[4]);
            case 16:
                return new Asks.Contacts((Boolean) v[0], (Long) v[1], (Long) v[2]);
            case 17:
                return new Asks.Contact((Ref) v[0], (String) v[1], (String) v[2], (String) v[3], (String) v[4], (String) v[5]);
            case 18:
                return new Asks.ContactStatus((Ref) v[0], (Boolean) v[1], (String) v[2], (Long) v[3], (Long) v[4]);
            case 19:
                return new Asks.Conversations((Long) v[0], (Long) v[1]);
            case 20:
                return new Asks.Messages((Ref) v[0], (Ref) v[1], (Ref) v[2], (Long) v[3]);
            case 21:
                return new Asks.Say((Ref) v[0], (String) v[1], (Ref) v[2], (List) v[3], (Ref) v[4]);
            case 22:
                return new Asks.SaveAttachment((Ref) v[0], (Ref) v[1], (Long) v[2], (String) v[3], (Ref) v[4]);
            case 23:
                return new Asks.EditMessage((Ref) v[0], (Ref) v[1], (String) v[2], (Ref) v[3]);
            case 24:
                return new Asks.DeleteMessage((Ref) v[0], (Ref) v[1], (Ref) v[2]);
            case 25:
                return new Asks.React((Ref) v[0], (Ref) v[1], (String) v[2], (Ref) v[3]);
            case 26:
                return new Asks.MarkRead((Ref) v[0], (Ref) v[1]);
            case 27:
                return new Asks.ReadMarkers((Boolean) v[0]);
            case 28:
                return new Asks.Invite((String) v[0], (String) v[1], (Boolean) v[2], (Boolean) v[3], (String) v[4]);
            case 29:
                return new Asks.Accept((String) v[0], (String) v[1], (String) v[2], (Boolean) v[3], (Boolean) v[4], (Ref) v[5]);
            case 30:
                return new Asks.Invitations((Long) v[0], (Long) v[1]);
            case 31:
                return new Asks.CancelInvitation((Ref) v[0]);
            case 32:
                return new Asks.Introductions((Long) v[0], (Long) v[1]);
            case 33:
                return new Asks.Introduce((Ref) v[0], (Ref) v[1], (String) v[2]);
            case 34:
                return new Asks.IntroductionAccept((Ref) v[0]);
            case 35:
                return new Asks.IntroductionDecline((Ref) v[0]);
            case 36:
                return new Asks.Groups((Long) v[0], (Long) v[1]);
            case 37:
                return new Asks.GroupCreate((String) v[0], (List) v[1], (Boolean) v[2]);
            case 38:
                return new Asks.GroupJoin((Ref) v[0], (Boolean) v[1]);
            case 39:
                return new Asks.GroupDecline((Ref) v[0]);
            case 40:
                return new Asks.GroupLeave((Ref) v[0], (List) v[1], (Boolean) v[2]);
            case 41:
                return new Asks.GroupReach((Ref) v[0], (Boolean) v[1], (String) v[2]);
            case 42:
                return new Asks.GroupAdd((Ref) v[0], (List) v[1], (String) v[2]);
            case 43:
                return new Asks.GroupRemove((Ref) v[0], (Ref) v[1]);
            case 44:
                return new Asks.GroupMembers((Ref) v[0], (Long) v[1], (Long) v[2]);
            case 45:
                return new Asks.GroupSet((Ref) v[0], (String) v[1], (Boolean) v[2], (Boolean) v[3]);
            case 46:
                return new Asks.GroupMember((Ref) v[0], (Ref) v[1], (String) v[2], (Boolean) v[3]);
            case 47:
                return new Asks.GroupConnect((Ref) v[0], (Ref) v[1], (String) v[2]);
            case 48:
                return new Asks.GroupRole((Ref) v[0], (Ref) v[1], (String) v[2]);
            case 49:
                return new Asks.GroupPostAgain((Ref) v[0]);
            case 50:
                return new Asks.GroupMovedSeen((Ref) v[0]);
            case 51:
                return new Asks.GroupConfirmMove((Ref) v[0], (List) v[1], (List) v[2]);
            case 52:
                return new Asks.GroupLeaving((Ref) v[0]);
            case 53:
                return new Asks.GroupRejoin((Ref) v[0]);
            case 54:
                return new Asks.Call();
            case 55:
                return new Asks.CallStart((Ref) v[0], (Ref) v[1], (List) v[2], (List) v[3], (List) v[4]);
            case 56:
                return new Asks.CallAnswer((List) v[0], (List) v[1], (Boolean) v[2], (Boolean) v[3]);
            case 57:
                return new Asks.CallEnd();
            case 58:
                return new Asks.CallMedia();
            case 59:
                return new Asks.ClipCopy((String) v[0]);
            case 60:
                return new Asks.Clip();
            case 61:
                return new Asks.Files((String) v[0], (Long) v[1], (Long) v[2]);
            case 62:
                return new Asks.Mkdir((String) v[0]);
            case 63:
                // Both values are Strings, so two swapped elements pass both casts. The cast
                // cannot catch that mistake; only the caller's ordering of v protects it. The same
                // holds wherever neighbouring parameters share a type, such as the two Longs of
                // Status.
                return new Asks.Move((String) v[0], (String) v[1]);
            case 64:
                return new Asks.Remove((String) v[0]);
            case 65:
                return new Asks.Copy((String) v[0], (String) v[1]);
            case 66:
                return new Asks.Put((String) v[0], (String) v[1]);
            case 67:
                return new Asks.Save((String) v[0], (String) v[1], (Long) v[2]);
            case 68:
                return new Asks.Write((String) v[0], (String) v[1]);
            case 69:
                return new Asks.Share((Ref) v[0], (List) v[1], (String) v[2], (Ref) v[3]);
            case 70:
                return new Asks.Mount((String) v[0]);
            case 71:
                return new Asks.Unmount();
            case 72:
                return new Asks.Flush();
            case 73:
                return new Asks.Conflicts((Long) v[0], (Long) v[1]);
            case 74:
                return new Asks.History((String) v[0], (Long) v[1], (Long) v[2]);
            case 75:
                return new Asks.Restore((String) v[0], (Long) v[1]);
            case 76:
                return new Asks.Pin((String) v[0]);
            case 77:
                return new Asks.Unpin((String) v[0]);
            case 78:
                return new Asks.Retention((String) v[0]);
            case 79:
                return new Asks.KeepOld((String) v[0], (Ref) v[1]);
            case 80:
                return new Asks.FreeSpace((Boolean) v[0], (Boolean) v[1], (Boolean) v[2]);
            case 81:
                return new Asks.SpaceUsage((Long) v[0], (Long) v[1]);
            case 82:
                return new Asks.HistoryEmpty((Ref) v[0]);
            case 83:
                return new Asks.Light((Ref) v[0], (Boolean) v[1]);
            case 84:
                return new Asks.Guardians();
            case 85:
                return new Asks.GuardiansSet((List) v[0], (Long) v[1], (Long) v[2], (String) v[3]);
            case 86:
                return new Asks.GuardiansObject((String) v[0]);
            case 87:
                return new Asks.GuardiansAsk((Ref) v[0]);
            case 88:
                return new Asks.Guarding();
            case 89:
                return new Asks.GuardingInvite((Ref) v[0], (String) v[1]);
            case 90:
                return new Asks.GuardingAccept((Ref) v[0]);
            case 91:
                return new Asks.GuardingConfirmChange((Ref) v[0], (String) v[1], (Boolean) v[2]);
            case 92:
                return new Asks.GuardingNever((Ref) v[0], (String) v[1]);
            case 93:
                return new Asks.GuardingCaution((Ref) v[0]);
            case 94:
                return new Asks.GuardingEndorse((Ref) v[0], (String) v[1], (Boolean) v[2]);
            case 95:
                return new Asks.GuardingConfirm((Ref) v[0], (String) v[1], (Boolean) v[2]);
            case 96:
                return new Asks.Recover();
            case 97:
                return new Asks.RecoverStart((String) v[0], (Ref) v[1]);
            case 98:
                return new Asks.RecoverInvite((String) v[0]);
            case 99:
                return new Asks.RecoverLostAt((Long) v[0]);
            case 100:
                return new Asks.RecoverCancel();
            case 101:
                return new Asks.RecoverFinish((Boolean) v[0], (Long) v[1]);
            case 102:
                return new Asks.KeepWork((String) v[0], (String) v[1]);
            case 103:
                return new Asks.RecoveryCheck((String) v[0]);
            case 104:
                return new Asks.RecoverySheet();
            case 105:
                // The byte[] cast hands over the caller's own array object; the cast itself makes
                // no copy.
                return new Asks.RestoreFromHost((String) v[0], (String) v[1], (byte[]) v[2]);
            case 106:
                return new Asks.RecoverUndo((byte[]) v[0]);
            case 107:
                return new Asks.RecoverKeptSeen((List) v[0]);
            case 108:
                return new Asks.RecoverStopWaiting((Boolean) v[0], (Ref) v[1]);
            case 109:
                return new Asks.Router((Boolean) v[0], (Boolean) v[1]);
            case 110:
                return new Asks.Bluetooth((String) v[0]);
            case 111:
                return new Asks.Network((Boolean) v[0], (String) v[1]);
            case 112:
                return new Asks.Host((List) v[0]);
            case 113:
                return new Asks.HostOff();
            case 114:
                return new Asks.PeerAdd((String) v[0]);
            case 115:
                return new Asks.PeerRemove((String) v[0]);
            case 116:
                return new Asks.PeerList((Long) v[0], (Long) v[1]);
            case 117:
                return new Asks.HostOffer((Ref) v[0], (List) v[1], (Long) v[2], (Long) v[3]);
            case 118:
                return new Asks.HostAccept((Ref) v[0]);
            case 119:
                return new Asks.HostEnd((Ref) v[0]);
            case 120:
                return new Asks.Hosting();
            case 121:
                return new Asks.InspectOn((Long) v[0]);
            case 122:
                return new Asks.InspectOff();
            case 123:
                return new Asks.Inspect((Ref) v[0], (Long) v[1], (Long) v[2]);
            case 124:
                return new Asks.InspectIdentity((Ref) v[0], (Ref) v[1], (Ref) v[2], (List) v[3], (Long) v[4], (Long) v[5], (Long) v[6], (Long) v[7]);
            case 125:
                return new Asks.InspectSpace((Ref) v[0], (Ref) v[1], (Long) v[2], (Long) v[3], (Long) v[4], (Long) v[5]);
            case 126:
                return new Asks.InspectEntries((Ref) v[0], (Ref) v[1], (String) v[2], (Long) v[3], (Long) v[4]);
            case 127:
                // Reads nine elements, v[0] to v[8], the most of any case. The array must
                // therefore hold at least nine values, in the order four Refs, one List, then four
                // Longs.
                return new Asks.InspectEntry((Ref) v[0], (Ref) v[1], (Ref) v[2], (Ref) v[3], (List) v[4], (Long) v[5], (Long) v[6], (Long) v[7], (Long) v[8]);
            case 128:
                // The only case that casts to Kind. The third element must be a Kind instance or
                // null, or the cast throws.
                return new Asks.InspectNodes((Ref) v[0], (Ref) v[1], (Kind) v[2], (Ref) v[3], (Long) v[4], (Long) v[5]);
            case 129:
                return new Asks.InspectNode((Ref) v[0], (Ref) v[1], (Ref) v[2], (List) v[3], (Long) v[4], (Long) v[5], (Long) v[6], (Long) v[7]);
            case 130:
                return new Asks.DebugTree((Long) v[0], (Long) v[1]);
            case 131:
                return new Asks.Speedtest((Ref) v[0]);
            case 132:
                return new Asks.AppQuestions((Long) v[0], (Long) v[1]);
            case 133:
                return new Asks.AppAnswer((Long) v[0], (Boolean) v[1], (List) v[2], (String) v[3], (Ref) v[4]);
            case 134:
                return new Asks.Approvals((Long) v[0], (Long) v[1]);
            case 135:
                return new Asks.ApprovalRevoke((Ref) v[0]);
            case 136:
                return new Asks.AppOffers((Long) v[0], (Long) v[1]);
            case 137:
                return new Asks.AppJoin((Ref) v[0]);
            case 138:
                return new Asks.Wake();
            case 139:
                return new Asks.Deleted((String) v[0], (Long) v[1], (Long) v[2], (Boolean) v[3]);
            case 140:
                return new Asks.Undelete((String) v[0], (Ref) v[1]);
            default:
                // Reached for every id outside 0 to 140, including negative ids. The message
                // carries the id, so id 141 gives "no record 141". Every other path returns a
                // freshly constructed record, so make never returns null.
                throw new IllegalStateException("no record " + id);
        }
    }

    /**
     * Created once when the class is initialized. Because make reads no instance state, sharing
     * this instance behaves the same as creating a new one per call.
     */
    static final ArgsMaker ONE = new ArgsMaker();
}
