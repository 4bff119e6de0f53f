/*
 * Builds one message record of the Records family from a numeric id and positional values, using
 * the same switch-and-cast form as ArgsMaker and a shared stateless instance in ONE. Ids 0 to 28
 * form contiguous runs by enclosing type: 0 to 6 under CallMedia, 7 to 9 under Watch, 10 to 19
 * under BridgeSays, and 20 to 28 under BridgeAsks.
 */
package network.cardinal.client.wire;

final class MessageMaker extends Maker {
    /**
     * Binary payloads must arrive as byte[] and numbers as Long. For example, id 3 with v = {2L,
     * bytes} returns new Records.CallMedia.Level(2L, bytes). Any mismatched element type throws
     * ClassCastException.
     */
    @Override
    public Typed make(int id, Object[] v) {
        switch (id) {
            case 0:
                return new Records.CallMedia.Audio((byte[]) v[0], (byte[]) v[1]);
            case 1:
                return new Records.CallMedia.Frame((byte[]) v[0], (byte[]) v[1], (byte[]) v[2], (Long) v[3]);
            case 2:
                return new Records.CallMedia.Viewport((Long) v[0], (Long) v[1], (byte[]) v[2]);
            case 3:
                return new Records.CallMedia.Level((Long) v[0], (byte[]) v[1]);
            case 4:
                return new Records.CallMedia.Asked((Boolean) v[0], (Boolean) v[1]);
            case 5:
                return new Records.CallMedia.Key((byte[]) v[0], (Long) v[1]);
            case 6:
                return new Records.CallMedia.Camera((Boolean) v[0]);
            case 7:
                return new Records.Watch.Changed((Long) v[0]);
            case 8:
                return new Records.Watch.Reached((byte[]) v[0], (String) v[1]);
            case 9:
                return new Records.Watch.NewContact((byte[]) v[0], (String) v[1], (String) v[2], (String) v[3]);
            case 10:
                return new Records.BridgeSays.Control((Long) v[0]);
            case 11:
                return new Records.BridgeSays.Channel((Long) v[0]);
            case 12:
                return new Records.BridgeSays.Incoming((byte[]) v[0], (Boolean) v[1]);
            case 13:
                return new Records.BridgeSays.State((Boolean) v[0], (String) v[1]);
            case 14:
                return new Records.BridgeSays.Listening((Long) v[0]);
            case 15:
                return new Records.BridgeSays.ListenFailed((String) v[0]);
            case 16:
                return new Records.BridgeSays.Seen((byte[]) v[0], (byte[]) v[1], (Boolean) v[2]);
            case 17:
                return new Records.BridgeSays.ConnectFailed((Long) v[0], (String) v[1]);
            case 18:
                return new Records.BridgeSays.AdvertiseFailed((String) v[0]);
            case 19:
                return new Records.BridgeSays.ScanFailed((String) v[0]);
            case 20:
                return new Records.BridgeAsks.Accepted((Long) v[0]);
            case 21:
                return new Records.BridgeAsks.Refused((Long) v[0], (String) v[1]);
            case 22:
                // Ids 22, 23, 25, 26 and 27 read nothing from v, so any array, or null, works for
                // them.
                return new Records.BridgeAsks.Listen();
            case 23:
                return new Records.BridgeAsks.Unlisten();
            case 24:
                return new Records.BridgeAsks.Advertise((byte[]) v[0]);
            case 25:
                return new Records.BridgeAsks.Unadvertise();
            case 26:
                return new Records.BridgeAsks.Scan();
            case 27:
                return new Records.BridgeAsks.Unscan();
            case 28:
                return new Records.BridgeAsks.Connect((byte[]) v[0], (Long) v[1], (Long) v[2], (Boolean) v[3]);
            default:
                // Any id outside 0 to 28 throws. Ids here do not line up with ArgsMaker's: id 0
                // builds CallMedia.Audio here but Asks.Hello there.
                throw new IllegalStateException("no record " + id);
        }
    }

    /**
     * Single shared instance. Since make keeps no state, concurrent callers can use it freely.
     */
    static final MessageMaker ONE = new MessageMaker();
}
