/*
 * Defines the client's wire protocol as constant data: a Desc per record shape, a Desc and a
 * Request per command, a MessageDesc per call-media, watch or bridge message, and two program
 * replies. Every layout is a string of entries joined by |, each entry written number:name:code,
 * where a code may begin with ? or L, and @ followed by a record name refers to another record
 * shape by its name. Each constructor also gets a shared maker instance and an index that climbs
 * by one within its own sequence, so records run 0 to 102, requests 0 to 140, replies 0 to 118 and
 * messages 0 to 28. Record descriptors are put into a name-keyed map by a static block that sits
 * after every field, and named() reads that map, throwing when a name is absent.
 */
package network.cardinal.client.wire;

import static network.cardinal.client.wire.WireKt.DONE;

import java.util.HashMap;

/**
 * The protocol, as data: one {@link Desc} per record shape, the {@link Request} for every command,
 * one {@link MessageDesc} per message. Records are looked up by name through {@link #named}.
 */
final class Descs {

    /**
     * Error layout kept as a bare string rather than a Desc, so unlike every record below it has
     * no name, maker or index and is never put into RECORDS. Split on | it gives three entries,
     * 1:why:T, 2:at:?U and 3:id:B, numbered from 1 like record and argument layouts, not from 2
     * like the reply layouts further down.
     */
    static final String ERROR_LAYOUT = "1:why:T|2:at:?U|3:id:?B";
    /**
     * Private constructor: every member is static and the class is final, so nothing creates or
     * extends an instance.
     */
    private Descs() {}
    // ---- records: one per record shape ----

    static final Desc<Records.AppOffer> R_APP_OFFER =
            new Desc<>(
                    "app offer",
                    "1:application:?T|2:from:T|3:name:T|4:sentence:?T|5:space:B32",
                    RecordMaker.ONE,
                    0);
    static final Desc<Records.AppQuestion> R_APP_QUESTION =
            new Desc<>(
                    "app question",
                    "1:asks:T|2:id:U|3:name:T|4:program:T|5:role:?T|6:what:T|7:spaces:?L@app space",
                    RecordMaker.ONE,
                    1);
    /**
     * Two-field shape whose name appears in exactly one layout, app question's spaces list above;
     * space uses the B32 code also seen on app offer's space.
     */
    static final Desc<Records.AppSpace> R_APP_SPACE =
            new Desc<>("app space", "1:name:T|2:space:B32", RecordMaker.ONE, 2);
    /**
     * Field numbers jump from 3 to 5, so an entry's number is not its position: id is the fourth
     * entry but field 5, and space, the ninth entry, is field 10. The approvals reply further down
     * lists records of this shape.
     */
    static final Desc<Records.Approval> R_APPROVAL =
            new Desc<>(
                    "approval",
                    "1:change:O|2:covers:T|3:device:?T|5:id:B16|6:name:T|7:program:T|8:revoked:O|9:this_device:O|10:space:?B32",
                    RecordMaker.ONE,
                    3);
    /**
     * Shape listed by the inspect-identity reply's attached field; id is B32 while bytes and
     * entries are U counters, the same trio other log adds a name to.
     */
    static final Desc<Records.AttachedLog> R_ATTACHED_LOG =
            new Desc<>("attached log", "1:bytes:U|2:entries:U|3:id:B32", RecordMaker.ONE, 4);
    /**
     * Element of the message record's attachments list; size carries ?, while name and type do
     * not.
     */
    static final Desc<Records.Attachment> R_ATTACHMENT =
            new Desc<>("attachment", "1:name:T|2:size:?U|3:type:T", RecordMaker.ONE, 5);
    /**
     * Twelve-field shape that the status reply embeds at its field 2. The bluetooth reply further
     * down repeats the same names and codes with each number raised by one, available becoming 2
     * and too_old 13, so the two stay alike only if both are edited together.
     */
    static final Desc<Records.Bluetooth> R_BLUETOOTH =
            new Desc<>(
                    "bluetooth",
                    "1:available:?O|2:channels_in:U|3:error:?T|4:mode:T|5:on:O|6:psm:?U|7:radio:?T|8:recognized:U|9:seen:U|10:why_not:?T|11:windows:U|12:too_old:?O",
                    RecordMaker.ONE,
                    6);
    static final Desc<Records.Call> R_CALL =
            new Desc<>(
                    "call",
                    "1:frames:?@frames|2:group:?B32|3:id:B16|4:linked:?U|5:name:T|6:offered:?LB32|7:people:?U|8:picture:?T|9:seconds:?U|10:state:T|11:taken:?LB32|12:who:B8|13:voices:?L@voice|14:they_take:?LB32|15:camera:?O|16:caller:?@member|17:admins:?L@member|18:joins:?O|19:reach:?@group reach|20:for_call:?O",
                    RecordMaker.ONE,
                    7);
    /**
     * Shape named call ended, referenced by the group and offer records as last_call and by the
     * call reply as ended; its id is B16 like call's own id, and at is the final entry with ?.
     */
    static final Desc<Records.CallEnded> R_CALL_ENDED =
            new Desc<>(
                    "call ended",
                    "1:group:?B32|2:how:T|3:id:B16|4:name:T|5:who:B8|6:at:?U",
                    RecordMaker.ONE,
                    8);
    /**
     * Three flags; the conditions reply further down holds the same helps, metered and plugged_in
     * entries renumbered 2 to 4, and only plugged_in carries ? in either.
     */
    static final Desc<Records.Conditions> R_CONDITIONS =
            new Desc<>(
                    "conditions", "1:helps:O|2:metered:O|3:plugged_in:?O", RecordMaker.ONE, 9);
    /**
     * Shows both list forms side by side: copies is L followed by a bare code, a list of T, while
     * versions is L followed by @ and a record name, a list of version records. The conflicts
     * reply lists records of this shape.
     */
    static final Desc<Records.Conflict> R_CONFLICT =
            new Desc<>(
                    "conflict",
                    "1:copies:LT|2:delete_conflict:O|3:path:T|4:versions:L@version",
                    RecordMaker.ONE,
                    10);
    /**
     * Eighteen-field shape listed by the contacts reply. met is its only record reference and
     * carries ?; the recovered_ fields take numbers 15 to 17, after trusted at 14, rather than
     * sitting beside recovered at 10, and unreadable is a T here while device records use a record
     * reference of the same name.
     */
    static final Desc<Records.Contact> R_CONTACT =
            new Desc<>(
                    "contact",
                    "1:category:T|2:connected:O|3:identity:B8|4:introductions:O|5:met:?@met|6:name:T|7:nearby:O|8:own:O|9:picture:?T|10:recovered:?T|11:refused:O|12:relayed:O|13:suggested:?T|14:trusted:O|15:recovered_seen:?U|16:recovered_new_guardians:?O|17:recovered_delay:?U|18:unreadable:?T",
                    RecordMaker.ONE,
                    11);
    /**
     * Shape named contact reach, embedded by conversation's reach field without ?, unlike
     * conversation's last which carries ?.
     */
    static final Desc<Records.ContactReach> R_CONTACT_REACH =
            new Desc<>(
                    "contact reach",
                    "1:named:LT|2:said_no:O|3:shared:O|4:waiting:O",
                    RecordMaker.ONE,
                    12);
    /**
     * The record name contains an apostrophe, and the constant spells it as _S_; any lookup must
     * use the exact text contact's device, which is how the contact-status reply refers to it.
     * Among its twenty fields, path refers to known path and unreadable to the unreadable record,
     * both with ?.
     */
    static final Desc<Records.ContactsDevice> R_CONTACT_S_DEVICE =
            new Desc<>(
                    "contact's device",
                    "1:addr:?T|2:bytes_received:?U|3:bytes_sent:?U|4:carrier:?T|5:heard_ms_ago:?U|6:kept_in_touch:O|7:key:B8|8:online:O|9:open_for_s:?U|10:opened_by:?T|11:packets_dropped:?U|12:packets_lost:?U|13:route:?T|14:rtt_ms:?U|15:they_see_you_at:?T|16:through:?T|17:unreadable:?@unreadable|18:kept_alive_s:?U|19:path:?@known path|20:neighbour:O",
                    RecordMaker.ONE,
                    13);
    /**
     * Element of the conversations reply list; reach refers to contact reach without ?, while last
     * refers to last message with ?, the same last reference the group record uses.
     */
    static final Desc<Records.Conversation> R_CONVERSATION =
            new Desc<>(
                    "conversation",
                    "1:connected:O|2:id:B8|3:introductions:O|4:last:?@last message|5:name:T|6:nearby:O|7:own:O|8:picture:?T|9:reach:@contact reach|10:relayed:O|11:suggested:?T|12:trusted:O|13:unread:U",
                    RecordMaker.ONE,
                    14);
    /**
     * Shape embedded with ? by the status reply at field 6; holders is a list of holder records,
     * and every field here is without ?.
     */
    static final Desc<Records.Copies> R_COPIES =
            new Desc<>(
                    "copies",
                    "1:blobs:U|2:count:U|3:eligible:U|4:holders:L@holder|5:interval_ms:U|6:now:U|7:older_than_ms:U",
                    RecordMaker.ONE,
                    15);
    /**
     * Shape referenced only by the --store program reply's holds field near the end, and by no
     * command reply in this class.
     */
    static final Desc<Records.DataHeld> R_DATA_HELD =
            new Desc<>(
                    "data held",
                    "1:bytes:U|2:identity:O|3:local:U|4:local_bytes:U|5:objects:U|6:other:O|7:spaces:U|8:unsaved:U|9:unsaved_bytes:U",
                    RecordMaker.ONE,
                    16);
    /**
     * Element of the deleted reply's files list; every field except folder, id and name carries ?,
     * and id is B16, the code the undelete reply returns for id.
     */
    static final Desc<Records.DeletedFile> R_DELETED_FILE =
            new Desc<>(
                    "deleted file",
                    "1:by:?T|2:folder:O|3:id:B16|4:mine:?O|5:name:T|6:size:?U|7:time:?U",
                    RecordMaker.ONE,
                    17);
    /**
     * Element of the devices lists in both the status reply and the devices reply; fetch and
     * unreadable are references with ?, and key is B8 like the key in the device-rename reply.
     */
    static final Desc<Records.Device> R_DEVICE =
            new Desc<>(
                    "device",
                    "1:addr:?T|2:carrier:?T|3:fetch:?@fetch|4:key:B8|5:name:T|6:online:O|7:power:T|8:this:O|9:through:?T|10:unreadable:?@unreadable|11:dials:?U|12:redial_s:?U|13:old_software:?O",
                    RecordMaker.ONE,
                    18);
    /**
     * Referenced with ? by identity as encryption_key; link key further down holds the same len
     * and x25519 entries under the numbers 1 and 2 instead of 2 and 3.
     */
    static final Desc<Records.EncryptionKey> R_ENCRYPTION_KEY =
            new Desc<>("encryption key", "1:entry:B32|2:len:U|3:x25519:B32", RecordMaker.ONE, 19);
    /**
     * Element of reach seen's endpoints list; why_not is the only field with ?.
     */
    static final Desc<Records.Endpoint> R_ENDPOINT =
            new Desc<>(
                    "endpoint",
                    "1:endpoint:T|2:local:O|3:tried:O|4:why_not:?T",
                    RecordMaker.ONE,
                    20);
    /**
     * Element of the inspect-entries reply list. Every field carries ? except weigh, field 17, a
     * reference to the weight record without ?, placed before wraps at 18.
     */
    static final Desc<Records.Entry> R_ENTRY =
            new Desc<>(
                    "entry",
                    "1:accepted:?O|2:author:?B32|3:author_ok:?O|4:bytes:?U|5:entry:?B32|6:epoch:?B16|7:genesis:?O|8:open_key:?O|9:parents:?LB32|10:position:?U|11:sealed_id:?B32|12:signer:?B32|13:starts_epoch:?O|14:time:?U|15:unwitnessed:?O|16:valid:?O|17:weigh:@weight|18:wraps:?U",
                    RecordMaker.ONE,
                    21);
    /**
     * Element of the inspect-space reply's epochs list; started_by refers with ? to the started by
     * record, whose author and entry are B32.
     */
    static final Desc<Records.Epoch> R_EPOCH =
            new Desc<>(
                    "epoch",
                    "1:entries:U|2:held:O|3:id:B16|4:started_by:?@started by",
                    RecordMaker.ONE,
                    22);
    /**
     * Four U counters referenced with ? by the device record as fetch.
     */
    static final Desc<Records.Fetch> R_FETCH =
            new Desc<>(
                    "fetch", "1:latency_ms:U|2:rate:U|3:received:U|4:replies:U", RecordMaker.ONE, 23);
    /**
     * Element of the files reply list; all fields but folder and name carry ?, and who and group
     * use B8 and B32 as they do in the place record.
     */
    static final Desc<Records.File> R_FILE =
            new Desc<>(
                    "file",
                    "1:added_by:?T|2:category:?O|3:folder:O|4:mine:?O|5:name:T|6:size:?U|7:time:?U|8:versions:?U|9:who:?B8|10:group:?B32",
                    RecordMaker.ONE,
                    24);
    /**
     * Two-counter shape written on one line, referenced with ? by the call record's frames field.
     */
    static final Desc<Records.Frames> R_FRAMES = new Desc<>("frames", "1:in:U|2:new:U", RecordMaker.ONE, 25);
    /**
     * Element of the groups reply list. Field 13 is absent, numbers running 12 then 14, and group
     * change is referenced three ways: as the list did_not_stand_changes, as moved with ?, and as
     * the list to_confirm with ?.
     */
    static final Desc<Records.Group> R_GROUP =
            new Desc<>(
                    "group",
                    "1:admin:O|2:did_not_stand:LB32|3:did_not_stand_changes:L@group change|4:ended:?T|5:group:B32|6:held_back:U|7:introductions:O|8:last:?@last message|9:members:U|10:moved:?@group change|11:name:T|12:not_posted:U|14:reach:@group reach|15:role:?T|16:unread:U|17:was:?B32|18:confirm:?LB32|19:to_confirm:?L@group change|20:for_call:?O|21:last_call:?@call ended",
                    RecordMaker.ONE,
                    26);
    /**
     * Shape named group change; roles is a list of role change records and taken_out a list of T,
     * the same pair kept change carries under other numbers.
     */
    static final Desc<Records.GroupChange> R_GROUP_CHANGE =
            new Desc<>(
                    "group change",
                    "1:at:?U|2:by:?T|3:group:?B32|4:roles:L@role change|5:seen:?U|6:taken_out:LT|7:device:?T|8:to:?B32",
                    RecordMaker.ONE,
                    27);
    /**
     * Referenced without ? by group and offer, and with ? by call; field 3 is missing, numbers
     * running 2 then 4. added, what and who are lists of T.
     */
    static final Desc<Records.GroupReach> R_GROUP_REACH =
            new Desc<>(
                    "group reach",
                    "1:added:LT|2:ask:O|4:said_no:O|5:set:O|6:shared:O|7:waiting:O|8:what:LT|9:who:LT",
                    RecordMaker.ONE,
                    28);
    /**
     * Element of the contact reply's reach list, which carries ?; what is a list of T.
     */
    static final Desc<Records.GroupShown> R_GROUP_SHOWN =
            new Desc<>("group shown", "1:group:B32|2:name:T|3:what:LT", RecordMaker.ONE, 29);
    /**
     * Element of the guarding lists in the guarding reply and its four look-alikes; it nests lists
     * of guardian change and recovery records, and none of its fields but persona_at and warning
     * carries ?.
     */
    static final Desc<Records.Guarded> R_GUARDED =
            new Desc<>(
                    "guarded",
                    "1:account_copy:O|2:changes:L@guardian change|3:delay:U|4:delay_text:T|5:guardians:U|6:helpers:U|7:id:B32|8:name:T|9:never:LT|10:persona:B32|11:persona_at:?T|12:recoveries:L@recovery|13:threshold:U|14:waiting:U|15:warning:?T",
                    RecordMaker.ONE,
                    30);
    /**
     * Referenced as a list by guarded and by the guardians reply. id uses the bare B code, while
     * ids in many other records here carry a width such as B16 or B32.
     */
    static final Desc<Records.GuardianChange> R_GUARDIAN_CHANGE =
            new Desc<>(
                    "guardian change",
                    "1:caution:?T|2:confirm_delay:U|3:confirm_delay_text:T|4:confirm_from_ms:?U|5:confirmed:U|6:confirmed_by_me:?O|7:delay:U|8:delay_text:T|9:fingerprint:T|10:guardians:U|11:id:B|12:in_effect:?O|13:names:?LT|14:needed:?U|15:never:?O|16:objected:O|17:threshold:U|18:waits_until_ms:?U",
                    RecordMaker.ONE,
                    31);
    /**
     * Element of copies' holders list; key is B8 as in the device record, and the last_
     * timestamps-named fields all carry ?.
     */
    static final Desc<Records.Holder> R_HOLDER =
            new Desc<>(
                    "holder",
                    "1:checking:O|2:counted:O|3:key:B8|4:last_check:?U|5:last_fail:?U|6:last_pass:?U|7:missed:U|8:name:T|9:online:O|10:reason:?T|11:state:T|12:this:O",
                    RecordMaker.ONE,
                    32);
    /**
     * Field 2 is skipped, name at 3 and key at 4. Lists of this shape appear in the
     * recovery-sheet, host and host-off replies.
     */
    static final Desc<Records.Host> R_HOST =
            new Desc<>("host", "1:addresses:LT|3:name:T|4:key:B32", RecordMaker.ONE, 33);
    /**
     * Element of hosting's serving list, of the host-offer reply's on list and of the hosting
     * reply's devices list.
     */
    static final Desc<Records.Hostable> R_HOSTABLE =
            new Desc<>("hostable", "1:name:T|2:outside:O|3:sees:T|4:services:LT", RecordMaker.ONE, 34);
    /**
     * Element of the hosting reply's hosting list; seventeen fields, of which 12 to 16 carry ?
     * while declined at 17 does not, and serving nests hostable records.
     */
    static final Desc<Records.Hosting> R_HOSTING =
            new Desc<>(
                    "hosting",
                    "1:accepted:O|2:devices:LT|3:ended:O|4:envelopes:?U|5:mine:O|6:name:T|7:relay_bytes:?U|8:sees:T|9:waiting:?U|10:who:B32|11:serving:L@hostable|12:offered_at:?U|13:after:?B16|14:accepted_at:?U|15:ended_at:?U|16:ended_by:?B32|17:declined:O",
                    RecordMaker.ONE,
                    35);
    /**
     * Referenced with ? by the inspect reply as identity; keys is a list of key records, heads and
     * removed are lists of B32, and encryption_key refers to the encryption key record.
     */
    static final Desc<Records.Identity> R_IDENTITY =
            new Desc<>(
                    "identity",
                    "1:bytes:U|2:contested:O|3:encryption_key:?@encryption key|4:encryption_keys_held:U|5:entries:U|6:frozen:O|7:heads:LB32|8:id:B32|9:keys:L@key|10:recovery_policies:U|11:removed:LB32",
                    RecordMaker.ONE,
                    36);
    /**
     * Element of the inspect-identity reply's entries list; header is a value reference without ?
     * and ops a list of op records.
     */
    static final Desc<Records.IdentityEntry> R_IDENTITY_ENTRY =
            new Desc<>(
                    "identity entry",
                    "1:body:U|2:bytes:U|3:header:@value|4:id:B32|5:in_effect:O|6:ops:L@op|7:parents:LB32|8:signatures:U|9:signer:B32|10:signer_power:?T|11:valid:O",
                    RecordMaker.ONE,
                    37);
    /**
     * Two fields; the status reply embeds this shape as inspection without ?.
     */
    static final Desc<Records.Inspection> R_INSPECTION =
            new Desc<>("inspection", "1:on:O|2:until:?U", RecordMaker.ONE, 38);
    /**
     * Element of the introductions reply list; id is B16, group and note carry ?.
     */
    static final Desc<Records.Introduction> R_INTRODUCTION =
            new Desc<>(
                    "introduction",
                    "1:from:T|2:group:?T|3:id:B16|4:kind:T|5:name:T|6:note:?T",
                    RecordMaker.ONE,
                    39);
    /**
     * Element of the invitations reply list; used and uses are both U and meant_for, at 10, is the
     * field the invite request also takes as an argument.
     */
    static final Desc<Records.Invitation> R_INVITATION =
            new Desc<>(
                    "invitation",
                    "1:cancelled:O|2:expired:O|3:hosts_only:O|4:id:B16|5:made:?U|6:name:?T|7:outstanding:O|8:used:U|9:uses:U|10:meant_for:?T",
                    RecordMaker.ONE,
                    40);
    /**
     * Element of the kept_changes lists in the recover, recover-undo and recover-kept-seen
     * replies; roles nests role change records and undone is a B32 with ?.
     */
    static final Desc<Records.KeptChange> R_KEPT_CHANGE =
            new Desc<>(
                    "kept change",
                    "1:at:?U|2:by:T|3:can_undo:O|4:device:?T|5:group:B32|6:handed_to:?T|7:name:T|8:roles:L@role change|9:taken_out:LT|10:to:B32|11:undo:T|12:undone:?B32",
                    RecordMaker.ONE,
                    41);
    /**
     * Element of identity's keys list; link_key refers with ? to the link key record declared
     * below.
     */
    static final Desc<Records.Key> R_KEY =
            new Desc<>(
                    "key",
                    "1:added_in:B32|2:key:B32|3:link_key:?@link key|4:name:?T|5:power:T|6:recovery_key:?U|7:this_device:O",
                    RecordMaker.ONE,
                    42);
    /**
     * One of the few records using the K code, for kind; element of the inspect-space reply's
     * kinds list.
     */
    static final Desc<Records.KindCount> R_KIND_COUNT =
            new Desc<>(
                    "kind count", "1:bytes:U|2:conflicts:U|3:deleted:U|4:kind:K|5:nodes:U", RecordMaker.ONE, 43);
    /**
     * Referenced with ? by contact's device as path; only confirmed_s_ago carries ?.
     */
    static final Desc<Records.KnownPath> R_KNOWN_PATH =
            new Desc<>(
                    "known path",
                    "1:addr:T|2:checking:O|3:confirmed_s_ago:?U|4:misses:U|5:next_check_s:U|6:probes:U|7:wait_s:U",
                    RecordMaker.ONE,
                    44);
    /**
     * Referenced with ? as last by both conversation and group.
     */
    static final Desc<Records.LastMessage> R_LAST_MESSAGE =
            new Desc<>("last message", "1:from:?T|2:mine:O|3:text:T|4:time:?U", RecordMaker.ONE, 45);
    /**
     * Two-field shape referenced by key; encryption key holds the same len and x25519 names under
     * the numbers 2 and 3.
     */
    static final Desc<Records.LinkKey> R_LINK_KEY =
            new Desc<>("link key", "1:len:U|2:x25519:B32", RecordMaker.ONE, 46);
    /**
     * Element of the lost_devices lists in the recover, recover-lost-at and recover-finish
     * replies; key is B8.
     */
    static final Desc<Records.LostDevice> R_LOST_DEVICE =
            new Desc<>("lost device", "1:key:B8|2:name:?T|3:set_aside:?U", RecordMaker.ONE, 47);
    /**
     * Element of the group-members reply list and of call's admins list and caller field, both of
     * which carry ? there.
     */
    static final Desc<Records.Member> R_MEMBER =
            new Desc<>(
                    "member",
                    "1:contact:O|2:id:B8|3:introduce:O|4:left:O|5:name:T|6:own:?O|7:picture:?T|8:role:T|9:shown:?T|10:suggested:?T|11:taken_out:?O|12:you:O|13:reach:?T|14:reaches_you:?O|15:through:?T",
                    RecordMaker.ONE,
                    48);
    /**
     * Element of the messages reply list, with attachments and reactions as record lists; reply_to
     * is a B16 with ?, the same code as the message id itself.
     */
    static final Desc<Records.Message> R_MESSAGE =
            new Desc<>(
                    "message",
                    "1:attachments:L@attachment|2:edited:O|3:from:?T|4:id:B16|5:mine:O|6:picture:?T|7:reactions:L@reaction|8:read_by:?U|9:reply_to:?B16|10:state:?T|11:text:T|12:time:?U",
                    RecordMaker.ONE,
                    49);
    /**
     * Referenced with ? by contact as met; how is its only field without ?.
     */
    static final Desc<Records.Met> R_MET =
            new Desc<>("met", "1:by:?T|2:group:?T|3:how:T|4:via:?T", RecordMaker.ONE, 50);
    /**
     * Two flags; the contact-status reply embeds this shape as nearby without ?.
     */
    static final Desc<Records.Nearby> R_NEARBY =
            new Desc<>("nearby", "1:they_give_secret:O|2:you_give_secret:O", RecordMaker.ONE, 51);
    /**
     * Referenced without ? by the router record, the router reply and the status reply; the
     * network reply further down has the same seven entries numbered 2 to 8.
     */
    static final Desc<Records.Network> R_NETWORK =
            new Desc<>(
                    "network",
                    "1:answered:?O|2:ask:O|3:known:O|4:mine:O|5:name:?T|6:router:?T|7:routers:O",
                    RecordMaker.ONE,
                    52);
    /**
     * Element of the no_longer_needed lists in the guarding reply and in the four replies that
     * copy its layout.
     */
    static final Desc<Records.NoLongerNeeded> R_NO_LONGER_NEEDED =
            new Desc<>(
                    "no longer needed", "1:at_ms:U|2:id:B32|3:name:T|4:text:T", RecordMaker.ONE, 53);
    /**
     * fields uses the double prefix LLU, a list of lists of U; the inspect-node reply is the only
     * other layout here that uses it. Nothing in this record carries ? except created and
     * position.
     */
    static final Desc<Records.Node> R_NODE =
            new Desc<>(
                    "node",
                    "1:bytes:U|2:children:U|3:created:?U|4:created_in:B32|5:creator:B32|6:delete_conflict:O|7:deleted:O|8:fields:LLU|9:id:B16|10:kind:K|11:name:T|12:parent:B16|13:position:?U",
                    RecordMaker.ONE,
                    54);
    /**
     * Element of reach node's fields list and of the inspect-node reply's values list; each one
     * holds a list of node value records.
     */
    static final Desc<Records.NodeField> R_NODE_FIELD =
            new Desc<>(
                    "node field", "1:conflict:O|2:k:U|3:values:L@node value", RecordMaker.ONE, 55);
    /**
     * Element of the inspect-node reply's history list; op and time are the only fields with ?.
     */
    static final Desc<Records.NodeHistory> R_NODE_HISTORY =
            new Desc<>(
                    "node history",
                    "1:accepted:O|2:author:B32|3:bytes:U|4:entry:B32|5:index:U|6:op:?U|7:time:?U|8:valid:O",
                    RecordMaker.ONE,
                    56);
    /**
     * v refers to the value record without ?, so each node value nests one value record through
     * this entry.
     */
    static final Desc<Records.NodeValue> R_NODE_VALUE =
            new Desc<>("node value", "1:entry:B32|2:op:U|3:v:@value", RecordMaker.ONE, 57);
    /**
     * Element of the groups reply's offers list; field 5 is skipped between name at 4 and reach at
     * 6, the same gap-free run otherwise as group's shared fields.
     */
    static final Desc<Records.Offer> R_OFFER =
            new Desc<>(
                    "offer",
                    "1:from:T|2:group:B32|3:members:U|4:name:T|6:reach:@group reach|7:for_call:?O|8:last_call:?@call ended",
                    RecordMaker.ONE,
                    58);
    /**
     * Embedded without ? by the status reply as old; only_here refers with ? to the only here
     * record.
     */
    static final Desc<Records.OldVersions> R_OLD_VERSIONS =
            new Desc<>(
                    "old versions",
                    "1:at:?U|2:bytes:?U|3:keep:T|4:only_here:?@only here|5:unchecked:?O",
                    RecordMaker.ONE,
                    59);
    /**
     * Two counters referenced with ? by old versions and by the free-space reply.
     */
    static final Desc<Records.OnlyHere> R_ONLY_HERE =
            new Desc<>("only here", "1:bytes:U|2:files:U", RecordMaker.ONE, 60);
    /**
     * Element of op lists in identity entry and in the inspect-entry reply; op is a value
     * reference without ?, and kind uses K.
     */
    static final Desc<Records.Op> R_OP =
            new Desc<>(
                    "op",
                    "1:bytes:U|2:creates:?B16|3:index:?U|4:kind:?K|5:op:@value|6:reach:?O",
                    RecordMaker.ONE,
                    61);
    /**
     * Element of the inspect reply's others list; name is its only field with ?.
     */
    static final Desc<Records.OtherLog> R_OTHER_LOG =
            new Desc<>("other log", "1:bytes:U|2:entries:U|3:id:B32|4:name:?T", RecordMaker.ONE, 62);
    /**
     * Element of the pair_again lists in the recover and recover-finish replies.
     */
    static final Desc<Records.PairAgain> R_PAIR_AGAIN =
            new Desc<>("pair again", "1:key:B8|2:name:?T", RecordMaker.ONE, 63);
    /**
     * Embedded with ? by the status reply. The pair-status reply has the same entries shifted up
     * by one, with an extra files field placed at 5 so that state and power land at 6 and 7.
     */
    static final Desc<Records.Pairing> R_PAIRING =
            new Desc<>(
                    "pairing", "1:admin:?T|2:code:?T|3:error:?T|4:state:T|5:power:?T", RecordMaker.ONE, 64);
    /**
     * Element of the peer-list reply's peers list.
     */
    static final Desc<Records.Peer> R_PEER =
            new Desc<>("peer", "1:addr:T|2:device:?T", RecordMaker.ONE, 65);
    /**
     * Embedded without ? by the files reply as place; who and group mirror the file record's
     * codes.
     */
    static final Desc<Records.Place> R_PLACE =
            new Desc<>("place", "1:kind:T|2:name:?T|3:who:?B8|4:group:?B32", RecordMaker.ONE, 66);
    /**
     * Its layout is the empty string, so this record lists no fields at all; it still takes index
     * 67 and a RECORDS entry like every other record.
     */
    static final Desc<Records.Policy> R_POLICY = new Desc<>("policy", "", RecordMaker.ONE, 67);
    /**
     * Embedded without ? by the status reply as progress; last_error is the only field with ?.
     */
    static final Desc<Records.Progress> R_PROGRESS =
            new Desc<>(
                    "progress",
                    "1:bytes_fetched:U|2:bytes_pending:U|3:bytes_wanted:U|4:files_pending:U|5:last_error:?T|6:rate:U",
                    RecordMaker.ONE,
                    68);
    /**
     * Element of the inspect-space reply's reach list; fields nests node field records.
     */
    static final Desc<Records.ReachNode> R_REACH_NODE =
            new Desc<>(
                    "reach node",
                    "1:bytes:U|2:fields:L@node field|3:id:B16|4:identity:?B32",
                    RecordMaker.ONE,
                    69);
    /**
     * Element of both the their_reach and your_reach lists of the contact-status reply; endpoints
     * nests endpoint records.
     */
    static final Desc<Records.ReachSeen> R_REACH_SEEN =
            new Desc<>(
                    "reach seen",
                    "1:device:?B8|2:endpoints:L@endpoint|3:host:B8|4:session:O|5:this_device:O",
                    RecordMaker.ONE,
                    70);
    /**
     * Element of message's reactions list.
     */
    static final Desc<Records.Reaction> R_REACTION =
            new Desc<>("reaction", "1:count:U|2:mine:O|3:text:T", RecordMaker.ONE, 71);
    /**
     * Element of the recoveries lists in guarded and in the guardians reply; id carries ? here,
     * unlike guarded's own id.
     */
    static final Desc<Records.Recovery> R_RECOVERY =
            new Desc<>(
                    "recovery",
                    "1:caution:?T|2:confirm_from_ms:?U|3:confirmed:U|4:confirmed_by_me:?O|5:endorsed:U|6:endorsed_by_me:?O|7:fingerprint:T|8:id:?B32|9:in_effect:O|10:keeps_keys:?O|11:objected:O|12:pending:?O",
                    RecordMaker.ONE,
                    72);
    /**
     * Embedded without ? by the status reply; sparing refers with ? to the sparing record.
     */
    static final Desc<Records.Redial> R_REDIAL =
            new Desc<>("redial", "1:alone:O|2:helps:O|3:sparing:?@sparing", RecordMaker.ONE, 73);
    /**
     * Element of the groups reply's rejoin list; it holds the same three fields as group-rejoin's
     * request and reply cover between them.
     */
    static final Desc<Records.Rejoin> R_REJOIN =
            new Desc<>("rejoin", "1:group:B32|2:members:U|3:name:T", RecordMaker.ONE, 74);
    /**
     * Element of the group-leaving reply's relayed_for list; a_id and b_id are B8.
     */
    static final Desc<Records.RelayedFor> R_RELAYED_FOR =
            new Desc<>("relayed for", "1:a:T|2:a_id:B8|3:b:T|4:b_id:B8", RecordMaker.ONE, 75);
    /**
     * Element of the roles lists in group change and kept change.
     */
    static final Desc<Records.RoleChange> R_ROLE_CHANGE =
            new Desc<>("role change", "1:from:T|2:name:T|3:to:T", RecordMaker.ONE, 76);
    /**
     * Referenced with ? by the inspect-space reply as root.
     */
    static final Desc<Records.Root> R_ROOT =
            new Desc<>("root", "1:children:U|2:id:B16", RecordMaker.ONE, 77);
    /**
     * Nine fields, embedded without ? by the status and contact-status replies; the router reply
     * further down repeats them renumbered 2 to 10.
     */
    static final Desc<Records.Router> R_ROUTER =
            new Desc<>(
                    "router",
                    "1:error:?T|2:everywhere:O|3:external:?T|4:named:LT|5:network:@network|6:on:O|7:protocol:?T|8:seconds_left:?U|9:this_device:O",
                    RecordMaker.ONE,
                    78);
    /**
     * Element of the keep-work reply's set_aside list; entry and space are both B8.
     */
    static final Desc<Records.SetAside> R_SET_ASIDE =
            new Desc<>("set aside", "1:entry:B8|2:space:B8|3:time_ms:?U", RecordMaker.ONE, 79);
    /**
     * Referenced with ? by the value record's shape field; is is its only field without ?.
     */
    static final Desc<Records.Shape> R_SHAPE =
            new Desc<>("shape", "1:here:?O|2:id:?B32|3:is:T|4:levels:?U|5:size:?U", RecordMaker.ONE, 80);
    /**
     * Field 2 is skipped: key is 1 and signature 3, the latter with the bare B code. Element of
     * the inspect-entry reply's signatures list.
     */
    static final Desc<Records.Signature> R_SIGNATURE =
            new Desc<>("signature", "1:key:B32|3:signature:B", RecordMaker.ONE, 81);
    /**
     * Element of the status reply's spaces list; id is B8 here, while space held uses B32 for its
     * id.
     */
    static final Desc<Records.Space> R_SPACE =
            new Desc<>(
                    "space", "1:entries:U|2:id:B8|3:kind:T|4:set_aside:U|5:valid:U", RecordMaker.ONE, 82);
    /**
     * Element of the inspect reply's spaces list; profile uses the K code and successor is a B32
     * with ?.
     */
    static final Desc<Records.SpaceHeld> R_SPACE_HELD =
            new Desc<>(
                    "space held",
                    "1:account:O|2:bytes:U|3:entries:?U|4:epochs:?U|5:files:O|6:id:B32|7:label:?T|8:members:?U|9:my_role:?U|10:nodes:?U|11:opened:O|12:pending:U|13:profile:?K|14:sealed:U|15:successor:?B32|16:valid:?U",
                    RecordMaker.ONE,
                    83);
    /**
     * Element of the inspect-space reply's members list; reach_node is B16 like reach node's own
     * id.
     */
    static final Desc<Records.SpaceMember> R_SPACE_MEMBER =
            new Desc<>(
                    "space member",
                    "1:added_by:?B32|2:identity:B32|3:left:O|4:log_held:O|5:name:?T|6:reach_node:B16|7:role:U",
                    RecordMaker.ONE,
                    84);
    /**
     * Element of the space-usage reply list; history_days is the only field with ?.
     */
    static final Desc<Records.SpaceUsage> R_SPACE_USAGE =
            new Desc<>(
                    "space usage",
                    "1:full:O|2:history_bytes:U|3:history_days:?U|4:live_bytes:U|5:log_bytes:U|6:name:T|7:retention:T|8:space:B32",
                    RecordMaker.ONE,
                    85);
    /**
     * Two counters referenced with ? by redial.
     */
    static final Desc<Records.Sparing> R_SPARING =
            new Desc<>("sparing", "1:next_s:U|2:wait_s:U", RecordMaker.ONE, 86);
    /**
     * Referenced with ? by epoch as started_by.
     */
    static final Desc<Records.StartedBy> R_STARTED_BY =
            new Desc<>("started by", "1:author:B32|2:entry:B32|3:time:?U", RecordMaker.ONE, 87);
    /**
     * Two counters referenced with ? by the inspect-space reply.
     */
    static final Desc<Records.Stats> R_STATS =
            new Desc<>("stats", "1:appended:U|2:recomputed:U", RecordMaker.ONE, 88);
    /**
     * Element of the last_look, nearby_tries and sessions lists of the contact-status reply; ok is
     * the only field with ?.
     */
    static final Desc<Records.Step> R_STEP = new Desc<>("step", "1:at:U|2:ok:?O|3:text:T", RecordMaker.ONE, 89);
    /**
     * Embedded without ? by the inspect reply as store.
     */
    static final Desc<Records.Store> R_STORE = new Desc<>("store", "1:bytes:U|2:objects:U", RecordMaker.ONE, 90);
    /**
     * Element of the debug-tree reply's stuck list.
     */
    static final Desc<Records.StuckItem> R_STUCK_ITEM =
            new Desc<>(
                    "stuck item",
                    "1:dirty:T|2:kind:T|3:opens:U|4:path:T|5:staged:O",
                    RecordMaker.ONE,
                    91);
    /**
     * Two fields, both T, id included, where most ids above use a B code.
     */
    static final Desc<Records.Succession> R_SUCCESSION =
            new Desc<>("succession", "1:id:T|2:space:T", RecordMaker.ONE, 92);
    /**
     * Embedded without ? by the inspect reply as device.
     */
    static final Desc<Records.ThisDevice> R_THIS_DEVICE =
            new Desc<>("this device", "1:key:B32|2:link_x25519:B32|3:name:?T", RecordMaker.ONE, 93);
    /**
     * Element of the debug-tree reply's items list; node uses the B6 code also used by unshown
     * node and by the addr fields of bridge messages.
     */
    static final Desc<Records.TreeItem> R_TREE_ITEM =
            new Desc<>(
                    "tree item", "1:dirty:O|2:ino:U|3:kind:T|4:local:O|5:node:?B6|6:path:T|7:size:U", RecordMaker.ONE, 94);
    /**
     * Referenced with ? by device and by contact's device.
     */
    static final Desc<Records.Unreadable> R_UNREADABLE =
            new Desc<>(
                    "unreadable",
                    "1:reason:T|2:retry_in_s:U|3:says:T|4:since:U|5:theirs:O|6:version:?T",
                    RecordMaker.ONE,
                    95);
    /**
     * Element of the debug-tree reply's unshown list.
     */
    static final Desc<Records.UnshownNode> R_UNSHOWN_NODE =
            new Desc<>("unshown node", "1:name:T|2:node:B6", RecordMaker.ONE, 96);
    /**
     * Recursive shape: inner refers to value itself, items is a list of values, and fields lists
     * value field records that each hold a value again, so the layout itself sets no depth limit.
     * t is the one field without ?, and v uses the S code.
     */
    static final Desc<Records.Value> R_VALUE =
            new Desc<>(
                    "value",
                    "1:cut:?O|2:fields:?L@value field|3:data:?B|4:inner:?@value|5:items:?L@value|6:len:?U|7:n:?U|8:shape:?@shape|9:t:T|10:v:?S|11:what:?T|12:withheld:?T",
                    RecordMaker.ONE,
                    97);
    /**
     * A U key paired with a value reference without ?, the other half of the recursion through the
     * value record.
     */
    static final Desc<Records.ValueField> R_VALUE_FIELD =
            new Desc<>("value field", "1:k:U|2:v:@value", RecordMaker.ONE, 98);
    /**
     * Element of conflict's versions list and of the history reply's versions list; device is the
     * only field without ?.
     */
    static final Desc<Records.Version> R_VERSION =
            new Desc<>(
                    "version",
                    "1:current:?O|2:device:T|3:here:?O|4:size:?U|5:time:?U|6:version:?U|7:by:?T",
                    RecordMaker.ONE,
                    99);
    /**
     * Element of call's voices list; identity and voice are both B8.
     */
    static final Desc<Records.Voice> R_VOICE =
            new Desc<>(
                    "voice",
                    "1:contact:O|2:identity:B8|3:name:T|4:picture:?T|5:voice:B8|6:you:O|7:camera:O",
                    RecordMaker.ONE,
                    100);
    /**
     * Element of weight's ops list; kind and op both use the K code.
     */
    static final Desc<Records.WeighedOp> R_WEIGHED_OP =
            new Desc<>("weighed op", "1:bytes:U|2:kind:?K|3:op:?K|4:reach:?O", RecordMaker.ONE, 101);
    /**
     * Last record, index 102: the index sequence runs 0 to 102 with no gaps or repeats, giving 103
     * record descriptors, and the static block below puts the same 103 into RECORDS.
     */
    static final Desc<Records.Weight> R_WEIGHT =
            new Desc<>(
                    "weight",
                    "1:aead:U|2:ciphertext:U|3:fields:?U|4:header:U|5:ops:?L@weighed op|6:sealed:U|7:signature:?U|8:wraps:U",
                    RecordMaker.ONE,
                    102);

    // ---- replies + requests: one pair per command ----

    static final Desc<Records.Replies.Hello> Q_HELLO_REPLY =
            new Desc<>("hello reply", "2:api:U|3:version:T", ReplyMaker.ONE, 0);

    /**
     * Request arguments, in order: command id, command name, Page kind, the reply's list fields,
     * the paging argument names, the reply Desc or DONE, a flag, the argument layout,
     * ArgsMaker.ONE and an index. hello is the plainest case: id 1, Page.Whole, both paging
     * strings empty, no arguments and index 0. Its reply Desc takes ReplyMaker.ONE and index 0, a
     * sequence kept apart from the record indices, and numbers its fields from 2.
     */
    static final Request<Records.Replies.Hello> Q_HELLO =
            new Request<>(
                    1L,
                    "hello",
                    Page.Whole,
                    "",
                    "",
                    Q_HELLO_REPLY,
                    false,
                    "",
                    ArgsMaker.ONE,
                    0);
    /**
     * Thirty-seven fields numbered 2 to 38, most of them references that embed records declared
     * above. It ends with the more and next pair that every Page.After reply in this class
     * contains.
     */
    static final Desc<Records.Replies.Status> Q_STATUS_REPLY =
            new Desc<>(
                    "status reply",
                    "2:bluetooth:@bluetooth|3:carrying_calls:U|4:conditions:@conditions|5:conflicts:U|6:copies:?@copies|7:devices:L@device|8:files_ready:O|9:home:T|10:hosts:?U|11:identity:?B8|12:identity_id:?B32|13:inspection:@inspection|14:left_behind:LT|15:listen:T|16:mount:?T|17:mount_unavailable:?T|18:mounted:?T|19:moved_from:?U|20:name:T|21:network:@network|22:not_saved:U|23:not_saved_undone:U|24:old:@old versions|25:pairing:?@pairing|26:peers:LT|27:pending_changes:O|28:progress:@progress|29:read_markers:O|30:removed:O|31:retention:T|32:router:@router|33:spaces:L@space|34:uptime_s:U|35:more:O|36:next:?U|37:redial:@redial|38:always_on:LT",
                    ReplyMaker.ONE,
                    1);
    /**
     * Page.After request: the fourth string names every list field of the status reply, devices,
     * left_behind, peers, spaces and always_on, and the fifth names the two arguments after and
     * limit, which are fields 1 and 2 of the argument layout. after is ?U, the same code as the
     * reply's next.
     */
    static final Request<Records.Replies.Status> Q_STATUS =
            new Request<>(
                    2L,
                    "status",
                    Page.After,
                    "devices,left_behind,peers,spaces,always_on",
                    "after,limit",
                    Q_STATUS_REPLY,
                    false,
                    "1:after:?U|2:limit:?U",
                    ArgsMaker.ONE,
                    1);
    /**
     * watch passes DONE in place of a reply Desc, so its type is Request<Done>, and it is one of
     * only two requests, with call-media, whose flag is true. Its one argument, window, is a flag.
     */
    static final Request<Done> Q_WATCH =
            new Request<>(
                    3L,
                    "watch",
                    Page.Whole,
                    "",
                    "",
                    DONE,
                    true,
                    "1:window:?O",
                    ArgsMaker.ONE,
                    2);
    /**
     * Every string empty and DONE as reply: stop sends no arguments, and its index 3 follows
     * watch's 2 while its id is 4.
     */
    static final Request<Done> Q_STOP =
            new Request<>(4L, "stop", Page.Whole, "", "", DONE, false, "", ArgsMaker.ONE, 3);
    /**
     * Same shape as stop, differing only in id 5, name and index 4.
     */
    static final Request<Done> Q_RELOAD =
            new Request<>(5L, "reload", Page.Whole, "", "", DONE, false, "", ArgsMaker.ONE, 4);
    /**
     * Same three flags as the conditions record, renumbered 2 to 4 and typed as its own reply
     * class with reply index 2.
     */
    static final Desc<Records.Replies.Conditions> Q_CONDITIONS_REPLY =
            new Desc<>("conditions reply", "2:helps:O|3:metered:O|4:plugged_in:?O", ReplyMaker.ONE, 2);

    /**
     * Argument order differs from the reply: plugged_in is argument 1 and metered argument 2,
     * while the reply lists helps, metered, plugged_in.
     */
    static final Request<Records.Replies.Conditions> Q_CONDITIONS =
            new Request<>(
                    6L,
                    "conditions",
                    Page.Whole,
                    "",
                    "",
                    Q_CONDITIONS_REPLY,
                    false,
                    "1:plugged_in:?O|2:metered:?O",
                    ArgsMaker.ONE,
                    5);
    /**
     * Single-field reply; the wake reply further down has the identical checking:U layout under
     * its own class.
     */
    static final Desc<Records.Replies.NetworkChanged> Q_NETWORK_CHANGED_REPLY =
            new Desc<>("network-changed reply", "2:checking:U", ReplyMaker.ONE, 3);

    /**
     * One argument, why, carrying ? like every argument entry in this class.
     */
    static final Request<Records.Replies.NetworkChanged> Q_NETWORK_CHANGED =
            new Request<>(
                    7L,
                    "network-changed",
                    Page.Whole,
                    "",
                    "",
                    Q_NETWORK_CHANGED_REPLY,
                    false,
                    "1:why:?T",
                    ArgsMaker.ONE,
                    6);
    /**
     * ask is a list of U and words a list of T, neither with ?.
     */
    static final Desc<Records.Replies.SetupBegin> Q_SETUP_BEGIN_REPLY =
            new Desc<>("setup-begin reply", "2:ask:LU|3:words:LT", ReplyMaker.ONE, 4);

    /**
     * No arguments; setup-finish follows with id 9 and index 8.
     */
    static final Request<Records.Replies.SetupBegin> Q_SETUP_BEGIN =
            new Request<>(
                    8L,
                    "setup-begin",
                    Page.Whole,
                    "",
                    "",
                    Q_SETUP_BEGIN_REPLY,
                    false,
                    "",
                    ArgsMaker.ONE,
                    7);
    /**
     * Both fields are T without ?; setup-finish's device argument carries the same name.
     */
    static final Desc<Records.Replies.SetupFinish> Q_SETUP_FINISH_REPLY =
            new Desc<>("setup-finish reply", "2:device:T|3:name:T", ReplyMaker.ONE, 5);

    /**
     * answers is a ?LT argument, a list of T, between name and device.
     */
    static final Request<Records.Replies.SetupFinish> Q_SETUP_FINISH =
            new Request<>(
                    9L,
                    "setup-finish",
                    Page.Whole,
                    "",
                    "",
                    Q_SETUP_FINISH_REPLY,
                    false,
                    "1:name:?T|2:answers:?LT|3:device:?T",
                    ArgsMaker.ONE,
                    8);
    /**
     * name and the set flag, both without ?.
     */
    static final Desc<Records.Replies.Me> Q_ME_REPLY =
            new Desc<>("me reply", "2:name:T|3:set:O", ReplyMaker.ONE, 6);

    /**
     * A single argument, name, with ?; id 10 and index 9.
     */
    static final Request<Records.Replies.Me> Q_ME =
            new Request<>(
                    10L,
                    "me",
                    Page.Whole,
                    "",
                    "",
                    Q_ME_REPLY,
                    false,
                    "1:name:?T",
                    ArgsMaker.ONE,
                    9);
    /**
     * List of device records followed by the more and next pair at 3 and 4.
     */
    static final Desc<Records.Replies.Devices> Q_DEVICES_REPLY =
            new Desc<>("devices reply", "2:devices:L@device|3:more:O|4:next:?U", ReplyMaker.ONE, 7);

    /**
     * Same paging pair as status, with devices as the only list field named.
     */
    static final Request<Records.Replies.Devices> Q_DEVICES =
            new Request<>(
                    11L,
                    "devices",
                    Page.After,
                    "devices",
                    "after,limit",
                    Q_DEVICES_REPLY,
                    false,
                    "1:after:?U|2:limit:?U",
                    ArgsMaker.ONE,
                    10);
    /**
     * Returns key as B8, the code device records use for key, together with the name.
     */
    static final Desc<Records.Replies.DeviceRename> Q_DEVICE_RENAME_REPLY =
            new Desc<>("device-rename reply", "2:key:B8|3:name:T", ReplyMaker.ONE, 8);

    /**
     * device uses the R code, which in this class appears only in argument layouts.
     */
    static final Request<Records.Replies.DeviceRename> Q_DEVICE_RENAME =
            new Request<>(
                    12L,
                    "device-rename",
                    Page.Whole,
                    "",
                    "",
                    Q_DEVICE_RENAME_REPLY,
                    false,
                    "1:device:?R|2:name:?T",
                    ArgsMaker.ONE,
                    11);
    /**
     * dropped is a U counter returned with the name.
     */
    static final Desc<Records.Replies.RemoveDevice> Q_REMOVE_DEVICE_REPLY =
            new Desc<>("remove-device reply", "2:dropped:U|3:name:T", ReplyMaker.ONE, 9);

    /**
     * who uses R; lost and words come with it, all with ?.
     */
    static final Request<Records.Replies.RemoveDevice> Q_REMOVE_DEVICE =
            new Request<>(
                    13L,
                    "remove-device",
                    Page.Whole,
                    "",
                    "",
                    Q_REMOVE_DEVICE_REPLY,
                    false,
                    "1:who:?R|2:lost:?O|3:words:?T",
                    ArgsMaker.ONE,
                    12);
    /**
     * addrs is a list of T and code a T.
     */
    static final Desc<Records.Replies.PairShow> Q_PAIR_SHOW_REPLY =
            new Desc<>("pair-show reply", "2:addrs:LT|3:code:T", ReplyMaker.ONE, 10);

    /**
     * Its only argument entry is numbered 2, so argument numbering, like field numbering, need not
     * start at 1.
     */
    static final Request<Records.Replies.PairShow> Q_PAIR_SHOW =
            new Request<>(
                    14L,
                    "pair-show",
                    Page.Whole,
                    "",
                    "",
                    Q_PAIR_SHOW_REPLY,
                    false,
                    "2:device:?T",
                    ArgsMaker.ONE,
                    13);
    /**
     * Compared with the pairing record: admin, code and error keep their relative order; files is
     * new at 5, pushing state to 6 and power to 7.
     */
    static final Desc<Records.Replies.PairStatus> Q_PAIR_STATUS_REPLY =
            new Desc<>("pair-status reply", "2:admin:?T|3:code:?T|4:error:?T|5:files:?O|6:state:T|7:power:?T", ReplyMaker.ONE, 11);

    /**
     * No arguments; id 15 and index 14.
     */
    static final Request<Records.Replies.PairStatus> Q_PAIR_STATUS =
            new Request<>(
                    15L,
                    "pair-status",
                    Page.Whole,
                    "",
                    "",
                    Q_PAIR_STATUS_REPLY,
                    false,
                    "",
                    ArgsMaker.ONE,
                    14);
    /**
     * A single name field; pair-type's reply index is 12.
     */
    static final Desc<Records.Replies.PairType> Q_PAIR_TYPE_REPLY =
            new Desc<>("pair-type reply", "2:name:T", ReplyMaker.ONE, 12);

    /**
     * Five arguments, each T or O with ?; words and device also appear as remove-device and
     * pair-show arguments.
     */
    static final Request<Records.Replies.PairType> Q_PAIR_TYPE =
            new Request<>(
                    16L,
                    "pair-type",
                    Page.Whole,
                    "",
                    "",
                    Q_PAIR_TYPE_REPLY,
                    false,
                    "1:code:?T|2:at:?T|3:admin:?O|4:words:?T|5:device:?T",
                    ArgsMaker.ONE,
                    15);
    /**
     * List of contact records plus the paging pair.
     */
    static final Desc<Records.Replies.Contacts> Q_CONTACTS_REPLY =
            new Desc<>("contacts reply", "2:contacts:L@contact|3:more:O|4:next:?U", ReplyMaker.ONE, 13);

    /**
     * Command ids jump from 16 to 30 here. The paging names after and limit are argument fields 2
     * and 3, behind all at 1, so paging arguments do not always sit at the front.
     */
    static final Request<Records.Replies.Contacts> Q_CONTACTS =
            new Request<>(
                    30L,
                    "contacts",
                    Page.After,
                    "contacts",
                    "after,limit",
                    Q_CONTACTS_REPLY,
                    false,
                    "1:all:?O|2:after:?U|3:limit:?U",
                    ArgsMaker.ONE,
                    16);
    /**
     * Every field carries ?; reach is a list of group shown records and named a T.
     */
    static final Desc<Records.Replies.Contact> Q_CONTACT_REPLY =
            new Desc<>("contact reply", "2:category:?T|3:name:?T|4:own:?O|5:picture:?T|6:reach:?L@group shown|7:suggested:?T|8:named:?T", ReplyMaker.ONE, 14);

    /**
     * Six arguments; who uses R while the other five are T.
     */
    static final Request<Records.Replies.Contact> Q_CONTACT =
            new Request<>(
                    31L,
                    "contact",
                    Page.Whole,
                    "",
                    "",
                    Q_CONTACT_REPLY,
                    false,
                    "1:who:?R|2:setting:?T|3:name:?T|4:picture:?T|5:category:?T|6:host:?T",
                    ArgsMaker.ONE,
                    17);
    /**
     * Twenty-five fields numbered 2 to 26, six of them lists; more and next close it as in the
     * other Page.After replies.
     */
    static final Desc<Records.Replies.ContactStatus> Q_CONTACT_STATUS_REPLY =
            new Desc<>("contact-status reply", "2:devices:L@contact's device|3:direct_sessions:O|4:identity:B8|5:in_use_for_s:?U|6:introductions:O|7:last_look:L@step|8:look_every_s:U|9:looked_for:T|10:looked_s_ago:?U|11:looking:O|12:looking_since:?U|13:looks_without_session:U|14:name:T|15:nearby:@nearby|16:nearby_tries:L@step|17:own:O|18:refused:O|19:router:@router|20:sessions:L@step|21:suggested:?T|22:their_reach:L@reach seen|23:trusted:O|24:your_reach:L@reach seen|25:more:O|26:next:?U", ReplyMaker.ONE, 15);

    /**
     * The fourth string names exactly the reply's six list fields, and the fifth names after and
     * limit, which are argument fields 4 and 5 behind who, look and at.
     */
    static final Request<Records.Replies.ContactStatus> Q_CONTACT_STATUS =
            new Request<>(
                    32L,
                    "contact-status",
                    Page.After,
                    "devices,last_look,nearby_tries,sessions,their_reach,your_reach",
                    "after,limit",
                    Q_CONTACT_STATUS_REPLY,
                    false,
                    "1:who:?R|2:look:?O|3:at:?T|4:after:?U|5:limit:?U",
                    ArgsMaker.ONE,
                    18);
    /**
     * List of conversation records plus the paging pair.
     */
    static final Desc<Records.Replies.Conversations> Q_CONVERSATIONS_REPLY =
            new Desc<>("conversations reply", "2:conversations:L@conversation|3:more:O|4:next:?U", ReplyMaker.ONE, 16);

    /**
     * Same Page.After argument layout as status and devices.
     */
    static final Request<Records.Replies.Conversations> Q_CONVERSATIONS =
            new Request<>(
                    33L,
                    "conversations",
                    Page.After,
                    "conversations",
                    "after,limit",
                    Q_CONVERSATIONS_REPLY,
                    false,
                    "1:after:?U|2:limit:?U",
                    ArgsMaker.ONE,
                    19);
    /**
     * next is ?B16 here, where every Page.After reply uses ?U; B16 is also the code of the message
     * record's id.
     */
    static final Desc<Records.Replies.Messages> Q_MESSAGES_REPLY =
            new Desc<>("messages reply", "2:group:?B32|3:messages:L@message|4:name:?T|5:more:O|6:next:?B16", ReplyMaker.ONE, 17);

    /**
     * The one Page.Before request: its paging names are before and limit, and before is an R
     * argument, whereas Page.After requests take after as a U.
     */
    static final Request<Records.Replies.Messages> Q_MESSAGES =
            new Request<>(
                    34L,
                    "messages",
                    Page.Before,
                    "messages",
                    "before,limit",
                    Q_MESSAGES_REPLY,
                    false,
                    "1:who:?R|2:group:?R|3:before:?R|4:limit:?U",
                    ArgsMaker.ONE,
                    20);
    /**
     * A single field, reachable, with ?.
     */
    static final Desc<Records.Replies.Say> Q_SAY_REPLY =
            new Desc<>("say reply", "2:reachable:?O", ReplyMaker.ONE, 18);

    /**
     * Five arguments; attach is a list of T, and who, reply_to and group use R.
     */
    static final Request<Records.Replies.Say> Q_SAY =
            new Request<>(
                    35L,
                    "say",
                    Page.Whole,
                    "",
                    "",
                    Q_SAY_REPLY,
                    false,
                    "1:who:?R|2:text:?T|3:reply_to:?R|4:attach:?LT|5:group:?R",
                    ArgsMaker.ONE,
                    21);
    /**
     * path and size; the save reply further down has the same layout.
     */
    static final Desc<Records.Replies.SaveAttachment> Q_SAVE_ATTACHMENT_REPLY =
            new Desc<>("save-attachment reply", "2:path:T|3:size:U", ReplyMaker.ONE, 19);

    /**
     * index is a U while who, id and group use R.
     */
    static final Request<Records.Replies.SaveAttachment> Q_SAVE_ATTACHMENT =
            new Request<>(
                    36L,
                    "save-attachment",
                    Page.Whole,
                    "",
                    "",
                    Q_SAVE_ATTACHMENT_REPLY,
                    false,
                    "1:who:?R|2:id:?R|3:index:?U|4:to:?T|5:group:?R",
                    ArgsMaker.ONE,
                    22);
    /**
     * DONE as reply; who, id, text and group as arguments.
     */
    static final Request<Done> Q_EDIT_MESSAGE =
            new Request<>(
                    37L,
                    "edit-message",
                    Page.Whole,
                    "",
                    "",
                    DONE,
                    false,
                    "1:who:?R|2:id:?R|3:text:?T|4:group:?R",
                    ArgsMaker.ONE,
                    23);
    /**
     * Same arguments as edit-message without text.
     */
    static final Request<Done> Q_DELETE_MESSAGE =
            new Request<>(
                    38L,
                    "delete-message",
                    Page.Whole,
                    "",
                    "",
                    DONE,
                    false,
                    "1:who:?R|2:id:?R|3:group:?R",
                    ArgsMaker.ONE,
                    24);
    /**
     * Same argument layout as edit-message: who, id, text, group.
     */
    static final Request<Done> Q_REACT =
            new Request<>(
                    39L,
                    "react",
                    Page.Whole,
                    "",
                    "",
                    DONE,
                    false,
                    "1:who:?R|2:id:?R|3:text:?T|4:group:?R",
                    ArgsMaker.ONE,
                    25);
    /**
     * kept and marked flags, with why a T carrying ?.
     */
    static final Desc<Records.Replies.MarkRead> Q_MARK_READ_REPLY =
            new Desc<>("mark-read reply", "2:kept:O|3:marked:O|4:why:?T", ReplyMaker.ONE, 20);

    /**
     * who or group, both R with ?.
     */
    static final Request<Records.Replies.MarkRead> Q_MARK_READ =
            new Request<>(
                    40L,
                    "mark-read",
                    Page.Whole,
                    "",
                    "",
                    Q_MARK_READ_REPLY,
                    false,
                    "1:who:?R|2:group:?R",
                    ArgsMaker.ONE,
                    26);
    /**
     * A single on flag without ?.
     */
    static final Desc<Records.Replies.ReadMarkers> Q_READ_MARKERS_REPLY =
            new Desc<>("read-markers reply", "2:on:O", ReplyMaker.ONE, 21);

    /**
     * on with ?, the same name the reply returns.
     */
    static final Request<Records.Replies.ReadMarkers> Q_READ_MARKERS =
            new Request<>(
                    41L,
                    "read-markers",
                    Page.Whole,
                    "",
                    "",
                    Q_READ_MARKERS_REPLY,
                    false,
                    "1:on:?O",
                    ArgsMaker.ONE,
                    27);
    /**
     * Returns one T, code.
     */
    static final Desc<Records.Replies.Invite> Q_INVITE_REPLY =
            new Desc<>("invite reply", "2:code:T", ReplyMaker.ONE, 22);

    /**
     * Five arguments, each T or O; meant_for matches the invitation record's field of that name.
     */
    static final Request<Records.Replies.Invite> Q_INVITE =
            new Request<>(
                    42L,
                    "invite",
                    Page.Whole,
                    "",
                    "",
                    Q_INVITE_REPLY,
                    false,
                    "1:address:?T|2:name:?T|3:hosts_only:?O|4:no_introductions:?O|5:meant_for:?T",
                    ArgsMaker.ONE,
                    28);
    /**
     * recovery_of is a B32 with ? and again a flag with ?.
     */
    static final Desc<Records.Replies.Accept> Q_ACCEPT_REPLY =
            new Desc<>("accept reply", "2:name:T|3:recovery_of:?B32|4:again:?O", ReplyMaker.ONE, 23);

    /**
     * Six arguments; for, field 6, is the only R among them.
     */
    static final Request<Records.Replies.Accept> Q_ACCEPT =
            new Request<>(
                    43L,
                    "accept",
                    Page.Whole,
                    "",
                    "",
                    Q_ACCEPT_REPLY,
                    false,
                    "1:code:?T|2:name:?T|3:via:?T|4:hosts_only:?O|5:no_introductions:?O|6:for:?R",
                    ArgsMaker.ONE,
                    29);
    /**
     * List of invitation records plus the paging pair.
     */
    static final Desc<Records.Replies.Invitations> Q_INVITATIONS_REPLY =
            new Desc<>("invitations reply", "2:invitations:L@invitation|3:more:O|4:next:?U", ReplyMaker.ONE, 24);

    /**
     * Page.After on the invitations list.
     */
    static final Request<Records.Replies.Invitations> Q_INVITATIONS =
            new Request<>(
                    44L,
                    "invitations",
                    Page.After,
                    "invitations",
                    "after,limit",
                    Q_INVITATIONS_REPLY,
                    false,
                    "1:after:?U|2:limit:?U",
                    ArgsMaker.ONE,
                    30);
    /**
     * One R argument, id; DONE as reply.
     */
    static final Request<Done> Q_CANCEL_INVITATION =
            new Request<>(
                    45L,
                    "cancel-invitation",
                    Page.Whole,
                    "",
                    "",
                    DONE,
                    false,
                    "1:id:?R",
                    ArgsMaker.ONE,
                    31);
    /**
     * List of introduction records plus the paging pair.
     */
    static final Desc<Records.Replies.Introductions> Q_INTRODUCTIONS_REPLY =
            new Desc<>("introductions reply", "2:introductions:L@introduction|3:more:O|4:next:?U", ReplyMaker.ONE, 25);

    /**
     * Page.After on the introductions list.
     */
    static final Request<Records.Replies.Introductions> Q_INTRODUCTIONS =
            new Request<>(
                    46L,
                    "introductions",
                    Page.After,
                    "introductions",
                    "after,limit",
                    Q_INTRODUCTIONS_REPLY,
                    false,
                    "1:after:?U|2:limit:?U",
                    ArgsMaker.ONE,
                    32);
    /**
     * who and to are both R, note a T; DONE as reply.
     */
    static final Request<Done> Q_INTRODUCE =
            new Request<>(
                    47L,
                    "introduce",
                    Page.Whole,
                    "",
                    "",
                    DONE,
                    false,
                    "1:who:?R|2:to:?R|3:note:?T",
                    ArgsMaker.ONE,
                    33);
    /**
     * name and recovery_of, both with ?, the latter also in the accept reply.
     */
    static final Desc<Records.Replies.IntroductionAccept> Q_INTRODUCTION_ACCEPT_REPLY =
            new Desc<>("introduction-accept reply", "2:name:?T|3:recovery_of:?B32", ReplyMaker.ONE, 26);

    /**
     * One R argument, id.
     */
    static final Request<Records.Replies.IntroductionAccept> Q_INTRODUCTION_ACCEPT =
            new Request<>(
                    48L,
                    "introduction-accept",
                    Page.Whole,
                    "",
                    "",
                    Q_INTRODUCTION_ACCEPT_REPLY,
                    false,
                    "1:id:?R",
                    ArgsMaker.ONE,
                    34);
    /**
     * Same argument layout as introduction-accept but with DONE as reply.
     */
    static final Request<Done> Q_INTRODUCTION_DECLINE =
            new Request<>(
                    49L,
                    "introduction-decline",
                    Page.Whole,
                    "",
                    "",
                    DONE,
                    false,
                    "1:id:?R",
                    ArgsMaker.ONE,
                    35);
    /**
     * Three lists: groups, offers and rejoin, the last with ?; more and next sit at 4 and 5,
     * between offers and rejoin.
     */
    static final Desc<Records.Replies.Groups> Q_GROUPS_REPLY =
            new Desc<>("groups reply", "2:groups:L@group|3:offers:L@offer|4:more:O|5:next:?U|6:rejoin:?L@rejoin", ReplyMaker.ONE, 27);

    /**
     * Ids jump from 49 to 70. The fourth string names all three list fields, rejoin included
     * though it carries ?.
     */
    static final Request<Records.Replies.Groups> Q_GROUPS =
            new Request<>(
                    70L,
                    "groups",
                    Page.After,
                    "groups,offers,rejoin",
                    "after,limit",
                    Q_GROUPS_REPLY,
                    false,
                    "1:after:?U|2:limit:?U",
                    ArgsMaker.ONE,
                    36);
    /**
     * group is B32 and name a T, the same pair the group-rejoin reply returns.
     */
    static final Desc<Records.Replies.GroupCreate> Q_GROUP_CREATE_REPLY =
            new Desc<>("group-create reply", "2:group:B32|3:name:T", ReplyMaker.ONE, 28);

    /**
     * people is ?LR, a list of R, and for_call a flag.
     */
    static final Request<Records.Replies.GroupCreate> Q_GROUP_CREATE =
            new Request<>(
                    71L,
                    "group-create",
                    Page.Whole,
                    "",
                    "",
                    Q_GROUP_CREATE_REPLY,
                    false,
                    "1:name:?T|2:people:?LR|3:for_call:?O",
                    ArgsMaker.ONE,
                    37);
    /**
     * All four fields carry ?.
     */
    static final Desc<Records.Replies.GroupJoin> Q_GROUP_JOIN_REPLY =
            new Desc<>("group-join reply", "2:group:?B32|3:name:?T|4:shared:?O|5:waiting:?O", ReplyMaker.ONE, 29);

    /**
     * group is R and reach a flag.
     */
    static final Request<Records.Replies.GroupJoin> Q_GROUP_JOIN =
            new Request<>(
                    72L,
                    "group-join",
                    Page.Whole,
                    "",
                    "",
                    Q_GROUP_JOIN_REPLY,
                    false,
                    "1:group:?R|2:reach:?O",
                    ArgsMaker.ONE,
                    38);
    /**
     * One R argument, group; DONE as reply.
     */
    static final Request<Done> Q_GROUP_DECLINE =
            new Request<>(
                    73L,
                    "group-decline",
                    Page.Whole,
                    "",
                    "",
                    DONE,
                    false,
                    "1:group:?R",
                    ArgsMaker.ONE,
                    39);
    /**
     * admins is a list of T.
     */
    static final Desc<Records.Replies.GroupLeave> Q_GROUP_LEAVE_REPLY =
            new Desc<>("group-leave reply", "2:admins:LT", ReplyMaker.ONE, 30);

    /**
     * The admins argument is ?LR, a list of R, followed by the anyway flag.
     */
    static final Request<Records.Replies.GroupLeave> Q_GROUP_LEAVE =
            new Request<>(
                    74L,
                    "group-leave",
                    Page.Whole,
                    "",
                    "",
                    Q_GROUP_LEAVE_REPLY,
                    false,
                    "1:group:?R|2:admins:?LR|3:anyway:?O",
                    ArgsMaker.ONE,
                    40);
    /**
     * Three flags, all with ?.
     */
    static final Desc<Records.Replies.GroupReach> Q_GROUP_REACH_REPLY =
            new Desc<>("group-reach reply", "2:shared:?O|3:waiting:?O|4:taken_out:?O", ReplyMaker.ONE, 31);

    /**
     * share flag and host T besides group.
     */
    static final Request<Records.Replies.GroupReach> Q_GROUP_REACH =
            new Request<>(
                    75L,
                    "group-reach",
                    Page.Whole,
                    "",
                    "",
                    Q_GROUP_REACH_REPLY,
                    false,
                    "1:group:?R|2:share:?O|3:host:?T",
                    ArgsMaker.ONE,
                    41);
    /**
     * people is ?LR and shown a T; DONE as reply.
     */
    static final Request<Done> Q_GROUP_ADD =
            new Request<>(
                    76L,
                    "group-add",
                    Page.Whole,
                    "",
                    "",
                    DONE,
                    false,
                    "1:group:?R|2:people:?LR|3:shown:?T",
                    ArgsMaker.ONE,
                    42);
    /**
     * left_out is a list of B32; was is a B32 without ?, while the group-role reply carries was
     * with ?.
     */
    static final Desc<Records.Replies.GroupRemove> Q_GROUP_REMOVE_REPLY =
            new Desc<>("group-remove reply", "2:group:B32|3:left_out:LB32|4:was:B32", ReplyMaker.ONE, 32);

    /**
     * group and who, both R.
     */
    static final Request<Records.Replies.GroupRemove> Q_GROUP_REMOVE =
            new Request<>(
                    77L,
                    "group-remove",
                    Page.Whole,
                    "",
                    "",
                    Q_GROUP_REMOVE_REPLY,
                    false,
                    "1:group:?R|2:who:?R",
                    ArgsMaker.ONE,
                    43);
    /**
     * members list plus the paging pair at 5 and 6, after name at 4.
     */
    static final Desc<Records.Replies.GroupMembers> Q_GROUP_MEMBERS_REPLY =
            new Desc<>("group-members reply", "2:group:B32|3:members:L@member|4:name:T|5:more:O|6:next:?U", ReplyMaker.ONE, 33);

    /**
     * The paging names after and limit are argument fields 2 and 3, after group.
     */
    static final Request<Records.Replies.GroupMembers> Q_GROUP_MEMBERS =
            new Request<>(
                    78L,
                    "group-members",
                    Page.After,
                    "members",
                    "after,limit",
                    Q_GROUP_MEMBERS_REPLY,
                    false,
                    "1:group:?R|2:after:?U|3:limit:?U",
                    ArgsMaker.ONE,
                    44);
    /**
     * Four arguments and DONE as reply; name, introductions and for_call match fields of the group
     * record.
     */
    static final Request<Done> Q_GROUP_SET =
            new Request<>(
                    79L,
                    "group-set",
                    Page.Whole,
                    "",
                    "",
                    DONE,
                    false,
                    "1:group:?R|2:name:?T|3:introductions:?O|4:for_call:?O",
                    ArgsMaker.ONE,
                    45);
    /**
     * Four arguments and DONE as reply; shown and introduce match fields of the member record.
     */
    static final Request<Done> Q_GROUP_MEMBER =
            new Request<>(
                    80L,
                    "group-member",
                    Page.Whole,
                    "",
                    "",
                    DONE,
                    false,
                    "1:group:?R|2:who:?R|3:shown:?T|4:introduce:?O",
                    ArgsMaker.ONE,
                    46);
    /**
     * A single asked flag with ?.
     */
    static final Desc<Records.Replies.GroupConnect> Q_GROUP_CONNECT_REPLY =
            new Desc<>("group-connect reply", "2:asked:?O", ReplyMaker.ONE, 34);

    /**
     * group, who and a note T.
     */
    static final Request<Records.Replies.GroupConnect> Q_GROUP_CONNECT =
            new Request<>(
                    81L,
                    "group-connect",
                    Page.Whole,
                    "",
                    "",
                    Q_GROUP_CONNECT_REPLY,
                    false,
                    "1:group:?R|2:who:?R|3:note:?T",
                    ArgsMaker.ONE,
                    47);
    /**
     * was is a B32 with ?, while the group-remove reply returns was without ?.
     */
    static final Desc<Records.Replies.GroupRole> Q_GROUP_ROLE_REPLY =
            new Desc<>("group-role reply", "2:group:B32|3:was:?B32", ReplyMaker.ONE, 35);

    /**
     * role is a T, alongside group and who.
     */
    static final Request<Records.Replies.GroupRole> Q_GROUP_ROLE =
            new Request<>(
                    82L,
                    "group-role",
                    Page.Whole,
                    "",
                    "",
                    Q_GROUP_ROLE_REPLY,
                    false,
                    "1:group:?R|2:who:?R|3:role:?T",
                    ArgsMaker.ONE,
                    48);
    /**
     * A single posted counter.
     */
    static final Desc<Records.Replies.GroupPostAgain> Q_GROUP_POST_AGAIN_REPLY =
            new Desc<>("group-post-again reply", "2:posted:U", ReplyMaker.ONE, 36);

    /**
     * group only; id 83 and index 49.
     */
    static final Request<Records.Replies.GroupPostAgain> Q_GROUP_POST_AGAIN =
            new Request<>(
                    83L,
                    "group-post-again",
                    Page.Whole,
                    "",
                    "",
                    Q_GROUP_POST_AGAIN_REPLY,
                    false,
                    "1:group:?R",
                    ArgsMaker.ONE,
                    49);
    /**
     * DONE as reply; group only.
     */
    static final Request<Done> Q_GROUP_MOVED_SEEN =
            new Request<>(
                    84L,
                    "group-moved-seen",
                    Page.Whole,
                    "",
                    "",
                    DONE,
                    false,
                    "1:group:?R",
                    ArgsMaker.ONE,
                    50);
    /**
     * A single kept counter.
     */
    static final Desc<Records.Replies.GroupConfirmMove> Q_GROUP_CONFIRM_MOVE_REPLY =
            new Desc<>("group-confirm-move reply", "2:kept:U", ReplyMaker.ONE, 37);

    /**
     * moves and to are lists of the bare B code.
     */
    static final Request<Records.Replies.GroupConfirmMove> Q_GROUP_CONFIRM_MOVE =
            new Request<>(
                    85L,
                    "group-confirm-move",
                    Page.Whole,
                    "",
                    "",
                    Q_GROUP_CONFIRM_MOVE_REPLY,
                    false,
                    "1:group:?R|2:moves:?LB|3:to:?LB",
                    ArgsMaker.ONE,
                    51);
    /**
     * relayed_for is a list of relayed for records; choose_admin is a flag.
     */
    static final Desc<Records.Replies.GroupLeaving> Q_GROUP_LEAVING_REPLY =
            new Desc<>("group-leaving reply", "2:admins:LT|3:choose_admin:O|4:group:B32|5:name:T|6:relayed_for:L@relayed for", ReplyMaker.ONE, 38);

    /**
     * group only; index 52.
     */
    static final Request<Records.Replies.GroupLeaving> Q_GROUP_LEAVING =
            new Request<>(
                    86L,
                    "group-leaving",
                    Page.Whole,
                    "",
                    "",
                    Q_GROUP_LEAVING_REPLY,
                    false,
                    "1:group:?R",
                    ArgsMaker.ONE,
                    52);
    /**
     * Same layout as the group-create reply, under its own class.
     */
    static final Desc<Records.Replies.GroupRejoin> Q_GROUP_REJOIN_REPLY =
            new Desc<>("group-rejoin reply", "2:group:B32|3:name:T", ReplyMaker.ONE, 39);

    /**
     * group only; index 53.
     */
    static final Request<Records.Replies.GroupRejoin> Q_GROUP_REJOIN =
            new Request<>(
                    87L,
                    "group-rejoin",
                    Page.Whole,
                    "",
                    "",
                    Q_GROUP_REJOIN_REPLY,
                    false,
                    "1:group:?R",
                    ArgsMaker.ONE,
                    53);
    /**
     * Both fields are record references with ?: call and call ended.
     */
    static final Desc<Records.Replies.Call> Q_CALL_REPLY =
            new Desc<>("call reply", "2:call:?@call|3:ended:?@call ended", ReplyMaker.ONE, 40);

    /**
     * Ids jump from 87 to 100; no arguments.
     */
    static final Request<Records.Replies.Call> Q_CALL =
            new Request<>(
                    100L,
                    "call",
                    Page.Whole,
                    "",
                    "",
                    Q_CALL_REPLY,
                    false,
                    "",
                    ArgsMaker.ONE,
                    54);
    /**
     * formats is ?LB, format_names ?LT and ring ?LR.
     */
    static final Request<Done> Q_CALL_START =
            new Request<>(
                    101L,
                    "call-start",
                    Page.Whole,
                    "",
                    "",
                    DONE,
                    false,
                    "1:who:?R|2:group:?R|3:formats:?LB|4:format_names:?LT|5:ring:?LR",
                    ArgsMaker.ONE,
                    55);
    /**
     * Same formats pair as call-start, plus reach and join flags.
     */
    static final Request<Done> Q_CALL_ANSWER =
            new Request<>(
                    102L,
                    "call-answer",
                    Page.Whole,
                    "",
                    "",
                    DONE,
                    false,
                    "1:formats:?LB|2:format_names:?LT|3:reach:?O|4:join:?O",
                    ArgsMaker.ONE,
                    56);
    /**
     * All strings empty with DONE, id 103.
     */
    static final Request<Done> Q_CALL_END =
            new Request<>(103L, "call-end", Page.Whole, "", "", DONE, false, "", ArgsMaker.ONE, 57);
    /**
     * The second request, after watch, whose flag is true; like call-end it takes no arguments and
     * has DONE as reply.
     */
    static final Request<Done> Q_CALL_MEDIA =
            new Request<>(104L, "call-media", Page.Whole, "", "", DONE, true, "", ArgsMaker.ONE, 58);
    /**
     * A single devices counter.
     */
    static final Desc<Records.Replies.ClipCopy> Q_CLIP_COPY_REPLY =
            new Desc<>("clip-copy reply", "2:devices:U", ReplyMaker.ONE, 41);

    /**
     * One T argument, text.
     */
    static final Request<Records.Replies.ClipCopy> Q_CLIP_COPY =
            new Request<>(
                    105L,
                    "clip-copy",
                    Page.Whole,
                    "",
                    "",
                    Q_CLIP_COPY_REPLY,
                    false,
                    "1:text:?T",
                    ArgsMaker.ONE,
                    59);
    /**
     * Four fields, all with ?.
     */
    static final Desc<Records.Replies.Clip> Q_CLIP_REPLY =
            new Desc<>("clip reply", "2:from:?T|3:here:?O|4:seconds:?U|5:text:?T", ReplyMaker.ONE, 42);

    /**
     * No arguments; id 106 and index 60.
     */
    static final Request<Records.Replies.Clip> Q_CLIP =
            new Request<>(
                    106L,
                    "clip",
                    Page.Whole,
                    "",
                    "",
                    Q_CLIP_REPLY,
                    false,
                    "",
                    ArgsMaker.ONE,
                    60);
    /**
     * files list plus path and place, where place refers to the place record without ?.
     */
    static final Desc<Records.Replies.Files> Q_FILES_REPLY =
            new Desc<>("files reply", "2:files:L@file|3:path:T|4:place:@place|5:more:O|6:next:?U", ReplyMaker.ONE, 43);

    /**
     * Ids jump from 106 to 120; path is argument 1, ahead of after and limit.
     */
    static final Request<Records.Replies.Files> Q_FILES =
            new Request<>(
                    120L,
                    "files",
                    Page.After,
                    "files",
                    "after,limit",
                    Q_FILES_REPLY,
                    false,
                    "1:path:?T|2:after:?U|3:limit:?U",
                    ArgsMaker.ONE,
                    61);
    /**
     * A single path:T field, a layout the move, remove, copy, put, write and mount replies share,
     * each kept as its own Desc with its own reply class.
     */
    static final Desc<Records.Replies.Mkdir> Q_MKDIR_REPLY =
            new Desc<>("mkdir reply", "2:path:T", ReplyMaker.ONE, 44);

    /**
     * One T argument, path.
     */
    static final Request<Records.Replies.Mkdir> Q_MKDIR =
            new Request<>(
                    121L,
                    "mkdir",
                    Page.Whole,
                    "",
                    "",
                    Q_MKDIR_REPLY,
                    false,
                    "1:path:?T",
                    ArgsMaker.ONE,
                    62);
    /**
     * path:T again, reply index 45.
     */
    static final Desc<Records.Replies.Move> Q_MOVE_REPLY =
            new Desc<>("move reply", "2:path:T", ReplyMaker.ONE, 45);

    /**
     * from and to, both T.
     */
    static final Request<Records.Replies.Move> Q_MOVE =
            new Request<>(
                    122L,
                    "move",
                    Page.Whole,
                    "",
                    "",
                    Q_MOVE_REPLY,
                    false,
                    "1:from:?T|2:to:?T",
                    ArgsMaker.ONE,
                    63);
    /**
     * path:T again, reply index 46.
     */
    static final Desc<Records.Replies.Remove> Q_REMOVE_REPLY =
            new Desc<>("remove reply", "2:path:T", ReplyMaker.ONE, 46);

    /**
     * One T argument, path; index 64.
     */
    static final Request<Records.Replies.Remove> Q_REMOVE =
            new Request<>(
                    123L,
                    "remove",
                    Page.Whole,
                    "",
                    "",
                    Q_REMOVE_REPLY,
                    false,
                    "1:path:?T",
                    ArgsMaker.ONE,
                    64);
    /**
     * path:T again, reply index 47.
     */
    static final Desc<Records.Replies.Copy> Q_COPY_REPLY =
            new Desc<>("copy reply", "2:path:T", ReplyMaker.ONE, 47);

    /**
     * from and to, the same argument layout as move.
     */
    static final Request<Records.Replies.Copy> Q_COPY =
            new Request<>(
                    124L,
                    "copy",
                    Page.Whole,
                    "",
                    "",
                    Q_COPY_REPLY,
                    false,
                    "1:from:?T|2:to:?T",
                    ArgsMaker.ONE,
                    65);
    /**
     * path:T again, reply index 48.
     */
    static final Desc<Records.Replies.Put> Q_PUT_REPLY =
            new Desc<>("put reply", "2:path:T", ReplyMaker.ONE, 48);

    /**
     * from and to, the same argument layout as move and copy.
     */
    static final Request<Records.Replies.Put> Q_PUT =
            new Request<>(
                    125L,
                    "put",
                    Page.Whole,
                    "",
                    "",
                    Q_PUT_REPLY,
                    false,
                    "1:from:?T|2:to:?T",
                    ArgsMaker.ONE,
                    66);
    /**
     * path plus a U size, the same layout as the save-attachment reply.
     */
    static final Desc<Records.Replies.Save> Q_SAVE_REPLY =
            new Desc<>("save reply", "2:path:T|3:size:U", ReplyMaker.ONE, 49);

    /**
     * version is a U argument after path and to.
     */
    static final Request<Records.Replies.Save> Q_SAVE =
            new Request<>(
                    126L,
                    "save",
                    Page.Whole,
                    "",
                    "",
                    Q_SAVE_REPLY,
                    false,
                    "1:path:?T|2:to:?T|3:version:?U",
                    ArgsMaker.ONE,
                    67);
    /**
     * path:T again, reply index 50.
     */
    static final Desc<Records.Replies.Write> Q_WRITE_REPLY =
            new Desc<>("write reply", "2:path:T", ReplyMaker.ONE, 50);

    /**
     * from then path, unlike put's from then to.
     */
    static final Request<Records.Replies.Write> Q_WRITE =
            new Request<>(
                    127L,
                    "write",
                    Page.Whole,
                    "",
                    "",
                    Q_WRITE_REPLY,
                    false,
                    "1:from:?T|2:path:?T",
                    ArgsMaker.ONE,
                    68);
    /**
     * message flag and path.
     */
    static final Desc<Records.Replies.Share> Q_SHARE_REPLY =
            new Desc<>("share reply", "2:message:O|3:path:T", ReplyMaker.ONE, 51);

    /**
     * paths is a list of T; who and group use R.
     */
    static final Request<Records.Replies.Share> Q_SHARE =
            new Request<>(
                    128L,
                    "share",
                    Page.Whole,
                    "",
                    "",
                    Q_SHARE_REPLY,
                    false,
                    "1:who:?R|2:paths:?LT|3:text:?T|4:group:?R",
                    ArgsMaker.ONE,
                    69);
    /**
     * path:T again, reply index 52.
     */
    static final Desc<Records.Replies.Mount> Q_MOUNT_REPLY =
            new Desc<>("mount reply", "2:path:T", ReplyMaker.ONE, 52);

    /**
     * One T argument, path.
     */
    static final Request<Records.Replies.Mount> Q_MOUNT =
            new Request<>(
                    129L,
                    "mount",
                    Page.Whole,
                    "",
                    "",
                    Q_MOUNT_REPLY,
                    false,
                    "1:path:?T",
                    ArgsMaker.ONE,
                    70);
    /**
     * All strings empty with DONE; id 130.
     */
    static final Request<Done> Q_UNMOUNT =
            new Request<>(130L, "unmount", Page.Whole, "", "", DONE, false, "", ArgsMaker.ONE, 71);
    /**
     * A single entries counter.
     */
    static final Desc<Records.Replies.Flush> Q_FLUSH_REPLY =
            new Desc<>("flush reply", "2:entries:U", ReplyMaker.ONE, 53);

    /**
     * No arguments; id 131.
     */
    static final Request<Records.Replies.Flush> Q_FLUSH =
            new Request<>(
                    131L,
                    "flush",
                    Page.Whole,
                    "",
                    "",
                    Q_FLUSH_REPLY,
                    false,
                    "",
                    ArgsMaker.ONE,
                    72);
    /**
     * List of conflict records plus the paging pair.
     */
    static final Desc<Records.Replies.Conflicts> Q_CONFLICTS_REPLY =
            new Desc<>("conflicts reply", "2:conflicts:L@conflict|3:more:O|4:next:?U", ReplyMaker.ONE, 54);

    /**
     * Page.After on the conflicts list.
     */
    static final Request<Records.Replies.Conflicts> Q_CONFLICTS =
            new Request<>(
                    132L,
                    "conflicts",
                    Page.After,
                    "conflicts",
                    "after,limit",
                    Q_CONFLICTS_REPLY,
                    false,
                    "1:after:?U|2:limit:?U",
                    ArgsMaker.ONE,
                    73);
    /**
     * path, a versions list and the paging pair.
     */
    static final Desc<Records.Replies.History> Q_HISTORY_REPLY =
            new Desc<>("history reply", "2:path:T|3:versions:L@version|4:more:O|5:next:?U", ReplyMaker.ONE, 55);

    /**
     * versions is the only list field named; path is argument 1 before after and limit.
     */
    static final Request<Records.Replies.History> Q_HISTORY =
            new Request<>(
                    133L,
                    "history",
                    Page.After,
                    "versions",
                    "after,limit",
                    Q_HISTORY_REPLY,
                    false,
                    "1:path:?T|2:after:?U|3:limit:?U",
                    ArgsMaker.ONE,
                    74);
    /**
     * path plus version as a U.
     */
    static final Desc<Records.Replies.Restore> Q_RESTORE_REPLY =
            new Desc<>("restore reply", "2:path:T|3:version:U", ReplyMaker.ONE, 56);

    /**
     * path and version arguments mirror the reply fields.
     */
    static final Request<Records.Replies.Restore> Q_RESTORE =
            new Request<>(
                    134L,
                    "restore",
                    Page.Whole,
                    "",
                    "",
                    Q_RESTORE_REPLY,
                    false,
                    "1:path:?T|2:version:?U",
                    ArgsMaker.ONE,
                    75);
    /**
     * on_demand flag and path, the layout the unpin reply repeats.
     */
    static final Desc<Records.Replies.Pin> Q_PIN_REPLY =
            new Desc<>("pin reply", "2:on_demand:O|3:path:T", ReplyMaker.ONE, 57);

    /**
     * One T argument, path.
     */
    static final Request<Records.Replies.Pin> Q_PIN =
            new Request<>(
                    135L,
                    "pin",
                    Page.Whole,
                    "",
                    "",
                    Q_PIN_REPLY,
                    false,
                    "1:path:?T",
                    ArgsMaker.ONE,
                    76);
    /**
     * Identical layout to the pin reply, under its own class.
     */
    static final Desc<Records.Replies.Unpin> Q_UNPIN_REPLY =
            new Desc<>("unpin reply", "2:on_demand:O|3:path:T", ReplyMaker.ONE, 58);

    /**
     * One T argument, path.
     */
    static final Request<Records.Replies.Unpin> Q_UNPIN =
            new Request<>(
                    136L,
                    "unpin",
                    Page.Whole,
                    "",
                    "",
                    Q_UNPIN_REPLY,
                    false,
                    "1:path:?T",
                    ArgsMaker.ONE,
                    77);
    /**
     * A single retention T, the same name the status reply carries.
     */
    static final Desc<Records.Replies.Retention> Q_RETENTION_REPLY =
            new Desc<>("retention reply", "2:retention:T", ReplyMaker.ONE, 59);

    /**
     * mode, a T.
     */
    static final Request<Records.Replies.Retention> Q_RETENTION =
            new Request<>(
                    137L,
                    "retention",
                    Page.Whole,
                    "",
                    "",
                    Q_RETENTION_REPLY,
                    false,
                    "1:mode:?T",
                    ArgsMaker.ONE,
                    78);
    /**
     * A single keep T, the same name the old versions record carries.
     */
    static final Desc<Records.Replies.KeepOld> Q_KEEP_OLD_REPLY =
            new Desc<>("keep-old reply", "2:keep:T", ReplyMaker.ONE, 60);

    /**
     * keep T and space R.
     */
    static final Request<Records.Replies.KeepOld> Q_KEEP_OLD =
            new Request<>(
                    138L,
                    "keep-old",
                    Page.Whole,
                    "",
                    "",
                    Q_KEEP_OLD_REPLY,
                    false,
                    "1:keep:?T|2:space:?R",
                    ArgsMaker.ONE,
                    79);
    /**
     * Seven fields; only bytes and objects are without ?.
     */
    static final Desc<Records.Replies.FreeSpace> Q_FREE_SPACE_REPLY =
            new Desc<>("free-space reply", "2:bytes:U|3:deleted:?O|4:left:?U|5:objects:U|6:only_here:?@only here|7:unchecked:?O|8:unsure:?LT", ReplyMaker.ONE, 61);

    /**
     * Three flags.
     */
    static final Request<Records.Replies.FreeSpace> Q_FREE_SPACE =
            new Request<>(
                    139L,
                    "free-space",
                    Page.Whole,
                    "",
                    "",
                    Q_FREE_SPACE_REPLY,
                    false,
                    "1:dry_run:?O|2:unnamed:?O|3:delete:?O",
                    ArgsMaker.ONE,
                    80);
    /**
     * spaces list of space usage records plus the paging pair.
     */
    static final Desc<Records.Replies.SpaceUsage> Q_SPACE_USAGE_REPLY =
            new Desc<>("space-usage reply", "2:spaces:L@space usage|3:more:O|4:next:?U", ReplyMaker.ONE, 62);

    /**
     * The list field named is spaces.
     */
    static final Request<Records.Replies.SpaceUsage> Q_SPACE_USAGE =
            new Request<>(
                    140L,
                    "space-usage",
                    Page.After,
                    "spaces",
                    "after,limit",
                    Q_SPACE_USAGE_REPLY,
                    false,
                    "1:after:?U|2:limit:?U",
                    ArgsMaker.ONE,
                    81);
    /**
     * Three counters, none with ?.
     */
    static final Desc<Records.Replies.HistoryEmpty> Q_HISTORY_EMPTY_REPLY =
            new Desc<>("history-empty reply", "2:bytes:U|3:left:U|4:objects:U", ReplyMaker.ONE, 63);

    /**
     * One R argument, space.
     */
    static final Request<Records.Replies.HistoryEmpty> Q_HISTORY_EMPTY =
            new Request<>(
                    141L,
                    "history-empty",
                    Page.Whole,
                    "",
                    "",
                    Q_HISTORY_EMPTY_REPLY,
                    false,
                    "1:space:?R",
                    ArgsMaker.ONE,
                    82);
    /**
     * Twelve fields; stale is a T with ?, full_holders a list of T.
     */
    static final Desc<Records.Replies.Light> Q_LIGHT_REPLY =
            new Desc<>("light reply", "2:space:B32|3:light:O|4:started:O|5:checkpoint:?B32|6:entries:U|7:skeletons:U|8:by_id:U|9:bytes:U|10:stale:?T|11:fetching:O|12:full_holders:LT|13:no_full_holder:O", ReplyMaker.ONE, 64);

    /**
     * space R and the on flag.
     */
    static final Request<Records.Replies.Light> Q_LIGHT =
            new Request<>(
                    142L,
                    "light",
                    Page.Whole,
                    "",
                    "",
                    Q_LIGHT_REPLY,
                    false,
                    "1:space:?R|2:on:?O",
                    ArgsMaker.ONE,
                    83);
    /**
     * Twelve fields, none with ?; changes and recoveries are record lists.
     */
    static final Desc<Records.Replies.Guardians> Q_GUARDIANS_REPLY =
            new Desc<>("guardians reply", "2:asked:LT|3:changes:L@guardian change|4:copy_full:LT|5:data:O|6:delay:U|7:delay_text:T|8:frozen:O|9:guardians:U|10:names:LT|11:ready:LT|12:recoveries:L@recovery|13:threshold:U", ReplyMaker.ONE, 65);

    /**
     * Ids jump from 142 to 150; no arguments.
     */
    static final Request<Records.Replies.Guardians> Q_GUARDIANS =
            new Request<>(
                    150L,
                    "guardians",
                    Page.Whole,
                    "",
                    "",
                    Q_GUARDIANS_REPLY,
                    false,
                    "",
                    ArgsMaker.ONE,
                    84);
    /**
     * names list plus threshold and delay, with delay_text as a T.
     */
    static final Desc<Records.Replies.GuardiansSet> Q_GUARDIANS_SET_REPLY =
            new Desc<>("guardians-set reply", "2:delay:U|3:delay_text:T|4:names:LT|5:pending:O|6:threshold:U", ReplyMaker.ONE, 66);

    /**
     * who is ?LR, threshold and delay U, words a T.
     */
    static final Request<Records.Replies.GuardiansSet> Q_GUARDIANS_SET =
            new Request<>(
                    151L,
                    "guardians-set",
                    Page.Whole,
                    "",
                    "",
                    Q_GUARDIANS_SET_REPLY,
                    false,
                    "1:who:?LR|2:threshold:?U|3:delay:?U|4:words:?T",
                    ArgsMaker.ONE,
                    85);
    /**
     * One T argument, fingerprint; DONE as reply.
     */
    static final Request<Done> Q_GUARDIANS_OBJECT =
            new Request<>(
                    152L,
                    "guardians-object",
                    Page.Whole,
                    "",
                    "",
                    DONE,
                    false,
                    "1:fingerprint:?T",
                    ArgsMaker.ONE,
                    86);
    /**
     * A single name field.
     */
    static final Desc<Records.Replies.GuardiansAsk> Q_GUARDIANS_ASK_REPLY =
            new Desc<>("guardians-ask reply", "2:name:T", ReplyMaker.ONE, 67);

    /**
     * One R argument, who.
     */
    static final Request<Records.Replies.GuardiansAsk> Q_GUARDIANS_ASK =
            new Request<>(
                    153L,
                    "guardians-ask",
                    Page.Whole,
                    "",
                    "",
                    Q_GUARDIANS_ASK_REPLY,
                    false,
                    "1:who:?R",
                    ArgsMaker.ONE,
                    87);
    /**
     * Six fields: four lists plus now_ms. The confirm-change, never, endorse and confirm replies
     * below repeat this layout character for character under their own classes and indices.
     */
    static final Desc<Records.Replies.Guarding> Q_GUARDING_REPLY =
            new Desc<>("guarding reply", "2:accepted:LT|3:asked:LT|4:guarding:L@guarded|5:named_in_change:LT|6:now_ms:U|7:no_longer_needed:L@no longer needed", ReplyMaker.ONE, 68);

    /**
     * No arguments.
     */
    static final Request<Records.Replies.Guarding> Q_GUARDING =
            new Request<>(
                    154L,
                    "guarding",
                    Page.Whole,
                    "",
                    "",
                    Q_GUARDING_REPLY,
                    false,
                    "",
                    ArgsMaker.ONE,
                    88);
    /**
     * code and name.
     */
    static final Desc<Records.Replies.GuardingInvite> Q_GUARDING_INVITE_REPLY =
            new Desc<>("guarding-invite reply", "2:code:T|3:name:T", ReplyMaker.ONE, 69);

    /**
     * who R and at T.
     */
    static final Request<Records.Replies.GuardingInvite> Q_GUARDING_INVITE =
            new Request<>(
                    155L,
                    "guarding-invite",
                    Page.Whole,
                    "",
                    "",
                    Q_GUARDING_INVITE_REPLY,
                    false,
                    "1:who:?R|2:at:?T",
                    ArgsMaker.ONE,
                    89);
    /**
     * already flag, name and a B32 persona, the code guarded uses for persona.
     */
    static final Desc<Records.Replies.GuardingAccept> Q_GUARDING_ACCEPT_REPLY =
            new Desc<>("guarding-accept reply", "2:already:O|3:name:T|4:persona:B32", ReplyMaker.ONE, 70);

    /**
     * One R argument, who.
     */
    static final Request<Records.Replies.GuardingAccept> Q_GUARDING_ACCEPT =
            new Request<>(
                    156L,
                    "guarding-accept",
                    Page.Whole,
                    "",
                    "",
                    Q_GUARDING_ACCEPT_REPLY,
                    false,
                    "1:who:?R",
                    ArgsMaker.ONE,
                    90);
    /**
     * Identical layout to the guarding reply; index 71.
     */
    static final Desc<Records.Replies.GuardingConfirmChange> Q_GUARDING_CONFIRM_CHANGE_REPLY =
            new Desc<>("guarding-confirm-change reply", "2:accepted:LT|3:asked:LT|4:guarding:L@guarded|5:named_in_change:LT|6:now_ms:U|7:no_longer_needed:L@no longer needed", ReplyMaker.ONE, 71);

    /**
     * who, fingerprint and understood, the same arguments endorse and confirm take.
     */
    static final Request<Records.Replies.GuardingConfirmChange> Q_GUARDING_CONFIRM_CHANGE =
            new Request<>(
                    157L,
                    "guarding-confirm-change",
                    Page.Whole,
                    "",
                    "",
                    Q_GUARDING_CONFIRM_CHANGE_REPLY,
                    false,
                    "1:who:?R|2:fingerprint:?T|3:understood:?O",
                    ArgsMaker.ONE,
                    91);
    /**
     * Same layout again; index 72.
     */
    static final Desc<Records.Replies.GuardingNever> Q_GUARDING_NEVER_REPLY =
            new Desc<>("guarding-never reply", "2:accepted:LT|3:asked:LT|4:guarding:L@guarded|5:named_in_change:LT|6:now_ms:U|7:no_longer_needed:L@no longer needed", ReplyMaker.ONE, 72);

    /**
     * who and fingerprint, without understood.
     */
    static final Request<Records.Replies.GuardingNever> Q_GUARDING_NEVER =
            new Request<>(
                    158L,
                    "guarding-never",
                    Page.Whole,
                    "",
                    "",
                    Q_GUARDING_NEVER_REPLY,
                    false,
                    "1:who:?R|2:fingerprint:?T",
                    ArgsMaker.ONE,
                    92);
    /**
     * caution and name, both T.
     */
    static final Desc<Records.Replies.GuardingCaution> Q_GUARDING_CAUTION_REPLY =
            new Desc<>("guarding-caution reply", "2:caution:T|3:name:T", ReplyMaker.ONE, 73);

    /**
     * One R argument, who.
     */
    static final Request<Records.Replies.GuardingCaution> Q_GUARDING_CAUTION =
            new Request<>(
                    159L,
                    "guarding-caution",
                    Page.Whole,
                    "",
                    "",
                    Q_GUARDING_CAUTION_REPLY,
                    false,
                    "1:who:?R",
                    ArgsMaker.ONE,
                    93);
    /**
     * Same layout again; index 74.
     */
    static final Desc<Records.Replies.GuardingEndorse> Q_GUARDING_ENDORSE_REPLY =
            new Desc<>("guarding-endorse reply", "2:accepted:LT|3:asked:LT|4:guarding:L@guarded|5:named_in_change:LT|6:now_ms:U|7:no_longer_needed:L@no longer needed", ReplyMaker.ONE, 74);

    /**
     * Same arguments as confirm-change.
     */
    static final Request<Records.Replies.GuardingEndorse> Q_GUARDING_ENDORSE =
            new Request<>(
                    160L,
                    "guarding-endorse",
                    Page.Whole,
                    "",
                    "",
                    Q_GUARDING_ENDORSE_REPLY,
                    false,
                    "1:who:?R|2:fingerprint:?T|3:understood:?O",
                    ArgsMaker.ONE,
                    94);
    /**
     * Same layout again; index 75.
     */
    static final Desc<Records.Replies.GuardingConfirm> Q_GUARDING_CONFIRM_REPLY =
            new Desc<>("guarding-confirm reply", "2:accepted:LT|3:asked:LT|4:guarding:L@guarded|5:named_in_change:LT|6:now_ms:U|7:no_longer_needed:L@no longer needed", ReplyMaker.ONE, 75);

    /**
     * Same arguments as confirm-change and endorse.
     */
    static final Request<Records.Replies.GuardingConfirm> Q_GUARDING_CONFIRM =
            new Request<>(
                    161L,
                    "guarding-confirm",
                    Page.Whole,
                    "",
                    "",
                    Q_GUARDING_CONFIRM_REPLY,
                    false,
                    "1:who:?R|2:fingerprint:?T|3:understood:?O",
                    ArgsMaker.ONE,
                    95);
    /**
     * Nineteen fields with 15 missing, numbers running 14 then 16; under_way is the only field
     * without ?.
     */
    static final Desc<Records.Replies.Recover> Q_RECOVER_REPLY =
            new Desc<>("recover reply", "2:asked:?O|3:confirmed:?U|4:endorsed:?U|5:fingerprint:?T|6:guardians:?U|7:held:?U|8:helper:?O|9:identity:?B32|10:in_effect:?O|11:lost_at:?U|12:lost_devices:?L@lost device|13:pair_again:?L@pair again|14:proposed:?U|16:threshold:?U|17:under_way:O|18:finished:?O|19:words:?T|20:kept_changes:?L@kept change|21:not_heard:?LT", ReplyMaker.ONE, 76);

    /**
     * No arguments; id 162.
     */
    static final Request<Records.Replies.Recover> Q_RECOVER =
            new Request<>(
                    162L,
                    "recover",
                    Page.Whole,
                    "",
                    "",
                    Q_RECOVER_REPLY,
                    false,
                    "",
                    ArgsMaker.ONE,
                    96);
    /**
     * fingerprint T and identity B32 with ?.
     */
    static final Desc<Records.Replies.RecoverStart> Q_RECOVER_START_REPLY =
            new Desc<>("recover-start reply", "2:fingerprint:T|3:identity:?B32", ReplyMaker.ONE, 77);

    /**
     * code T and identity R.
     */
    static final Request<Records.Replies.RecoverStart> Q_RECOVER_START =
            new Request<>(
                    163L,
                    "recover-start",
                    Page.Whole,
                    "",
                    "",
                    Q_RECOVER_START_REPLY,
                    false,
                    "1:code:?T|2:identity:?R",
                    ArgsMaker.ONE,
                    97);
    /**
     * code and fingerprint, both T.
     */
    static final Desc<Records.Replies.RecoverInvite> Q_RECOVER_INVITE_REPLY =
            new Desc<>("recover-invite reply", "2:code:T|3:fingerprint:T", ReplyMaker.ONE, 78);

    /**
     * One T argument, at.
     */
    static final Request<Records.Replies.RecoverInvite> Q_RECOVER_INVITE =
            new Request<>(
                    164L,
                    "recover-invite",
                    Page.Whole,
                    "",
                    "",
                    Q_RECOVER_INVITE_REPLY,
                    false,
                    "1:at:?T",
                    ArgsMaker.ONE,
                    98);
    /**
     * A single list of lost device records.
     */
    static final Desc<Records.Replies.RecoverLostAt> Q_RECOVER_LOST_AT_REPLY =
            new Desc<>("recover-lost-at reply", "2:lost_devices:L@lost device", ReplyMaker.ONE, 79);

    /**
     * Id 166: the value 165 is not used by any request in this class.
     */
    static final Request<Records.Replies.RecoverLostAt> Q_RECOVER_LOST_AT =
            new Request<>(
                    166L,
                    "recover-lost-at",
                    Page.Whole,
                    "",
                    "",
                    Q_RECOVER_LOST_AT_REPLY,
                    false,
                    "1:lost_at:?U",
                    ArgsMaker.ONE,
                    99);
    /**
     * A single fingerprint with ?.
     */
    static final Desc<Records.Replies.RecoverCancel> Q_RECOVER_CANCEL_REPLY =
            new Desc<>("recover-cancel reply", "2:fingerprint:?T", ReplyMaker.ONE, 80);

    /**
     * No arguments; index 100.
     */
    static final Request<Records.Replies.RecoverCancel> Q_RECOVER_CANCEL =
            new Request<>(
                    167L,
                    "recover-cancel",
                    Page.Whole,
                    "",
                    "",
                    Q_RECOVER_CANCEL_REPLY,
                    false,
                    "",
                    ArgsMaker.ONE,
                    100);
    /**
     * account flag and lists of lost device and pair again records; not_heard carries ?.
     */
    static final Desc<Records.Replies.RecoverFinish> Q_RECOVER_FINISH_REPLY =
            new Desc<>("recover-finish reply", "2:account:O|3:lost_devices:L@lost device|4:pair_again:L@pair again|5:words:T|6:not_heard:?LT", ReplyMaker.ONE, 81);

    /**
     * without_account flag and lost_at U.
     */
    static final Request<Records.Replies.RecoverFinish> Q_RECOVER_FINISH =
            new Request<>(
                    168L,
                    "recover-finish",
                    Page.Whole,
                    "",
                    "",
                    Q_RECOVER_FINISH_REPLY,
                    false,
                    "1:without_account:?O|2:lost_at:?U",
                    ArgsMaker.ONE,
                    101);
    /**
     * kept counter and set_aside list.
     */
    static final Desc<Records.Replies.KeepWork> Q_KEEP_WORK_REPLY =
            new Desc<>("keep-work reply", "2:kept:U|3:set_aside:L@set aside", ReplyMaker.ONE, 82);

    /**
     * name and up_to, both T.
     */
    static final Request<Records.Replies.KeepWork> Q_KEEP_WORK =
            new Request<>(
                    169L,
                    "keep-work",
                    Page.Whole,
                    "",
                    "",
                    Q_KEEP_WORK_REPLY,
                    false,
                    "1:name:?T|2:up_to:?T",
                    ArgsMaker.ONE,
                    102);
    /**
     * One T argument, words; DONE as reply.
     */
    static final Request<Done> Q_RECOVERY_CHECK =
            new Request<>(
                    170L,
                    "recovery-check",
                    Page.Whole,
                    "",
                    "",
                    DONE,
                    false,
                    "1:words:?T",
                    ArgsMaker.ONE,
                    103);
    /**
     * A single list of host records.
     */
    static final Desc<Records.Replies.RecoverySheet> Q_RECOVERY_SHEET_REPLY =
            new Desc<>("recovery-sheet reply", "2:hosts:L@host", ReplyMaker.ONE, 83);

    /**
     * No arguments.
     */
    static final Request<Records.Replies.RecoverySheet> Q_RECOVERY_SHEET =
            new Request<>(
                    171L,
                    "recovery-sheet",
                    Page.Whole,
                    "",
                    "",
                    Q_RECOVERY_SHEET_REPLY,
                    false,
                    "",
                    ArgsMaker.ONE,
                    104);
    /**
     * A single at T.
     */
    static final Desc<Records.Replies.RestoreFromHost> Q_RESTORE_FROM_HOST_REPLY =
            new Desc<>("restore-from-host reply", "2:at:T", ReplyMaker.ONE, 84);

    /**
     * Argument numbers skip 3: words is 1, at 2 and key 4, with the bare B code.
     */
    static final Request<Records.Replies.RestoreFromHost> Q_RESTORE_FROM_HOST =
            new Request<>(
                    172L,
                    "restore-from-host",
                    Page.Whole,
                    "",
                    "",
                    Q_RESTORE_FROM_HOST_REPLY,
                    false,
                    "1:words:?T|2:at:?T|4:key:?B",
                    ArgsMaker.ONE,
                    105);
    /**
     * group B32 and kept_changes list.
     */
    static final Desc<Records.Replies.RecoverUndo> Q_RECOVER_UNDO_REPLY =
            new Desc<>("recover-undo reply", "2:group:B32|3:kept_changes:L@kept change", ReplyMaker.ONE, 85);

    /**
     * to is ?B, a single value, where recover-kept-seen takes a list.
     */
    static final Request<Records.Replies.RecoverUndo> Q_RECOVER_UNDO =
            new Request<>(
                    173L,
                    "recover-undo",
                    Page.Whole,
                    "",
                    "",
                    Q_RECOVER_UNDO_REPLY,
                    false,
                    "1:to:?B",
                    ArgsMaker.ONE,
                    106);
    /**
     * A single kept_changes list.
     */
    static final Desc<Records.Replies.RecoverKeptSeen> Q_RECOVER_KEPT_SEEN_REPLY =
            new Desc<>("recover-kept-seen reply", "2:kept_changes:L@kept change", ReplyMaker.ONE, 86);

    /**
     * to is ?LB, a list, where recover-undo's to is a single ?B.
     */
    static final Request<Records.Replies.RecoverKeptSeen> Q_RECOVER_KEPT_SEEN =
            new Request<>(
                    174L,
                    "recover-kept-seen",
                    Page.Whole,
                    "",
                    "",
                    Q_RECOVER_KEPT_SEEN_REPLY,
                    false,
                    "1:to:?LB",
                    ArgsMaker.ONE,
                    107);
    /**
     * not_heard and stopped, both lists of T.
     */
    static final Desc<Records.Replies.RecoverStopWaiting> Q_RECOVER_STOP_WAITING_REPLY =
            new Desc<>("recover-stop-waiting reply", "2:not_heard:LT|3:stopped:LT", ReplyMaker.ONE, 87);

    /**
     * all flag and who R.
     */
    static final Request<Records.Replies.RecoverStopWaiting> Q_RECOVER_STOP_WAITING =
            new Request<>(
                    175L,
                    "recover-stop-waiting",
                    Page.Whole,
                    "",
                    "",
                    Q_RECOVER_STOP_WAITING_REPLY,
                    false,
                    "1:all:?O|2:who:?R",
                    ArgsMaker.ONE,
                    108);
    /**
     * Same nine entries as the router record, each number one higher.
     */
    static final Desc<Records.Replies.Router> Q_ROUTER_REPLY =
            new Desc<>("router reply", "2:error:?T|3:everywhere:O|4:external:?T|5:named:LT|6:network:@network|7:on:O|8:protocol:?T|9:seconds_left:?U|10:this_device:O", ReplyMaker.ONE, 88);

    /**
     * Ids jump from 175 to 180; on and this_device flags.
     */
    static final Request<Records.Replies.Router> Q_ROUTER =
            new Request<>(
                    180L,
                    "router",
                    Page.Whole,
                    "",
                    "",
                    Q_ROUTER_REPLY,
                    false,
                    "1:on:?O|2:this_device:?O",
                    ArgsMaker.ONE,
                    109);
    /**
     * Same twelve entries as the bluetooth record, renumbered 2 to 13.
     */
    static final Desc<Records.Replies.Bluetooth> Q_BLUETOOTH_REPLY =
            new Desc<>("bluetooth reply", "2:available:?O|3:channels_in:U|4:error:?T|5:mode:T|6:on:O|7:psm:?U|8:radio:?T|9:recognized:U|10:seen:U|11:why_not:?T|12:windows:U|13:too_old:?O", ReplyMaker.ONE, 89);

    /**
     * One T argument, mode.
     */
    static final Request<Records.Replies.Bluetooth> Q_BLUETOOTH =
            new Request<>(
                    181L,
                    "bluetooth",
                    Page.Whole,
                    "",
                    "",
                    Q_BLUETOOTH_REPLY,
                    false,
                    "1:mode:?T",
                    ArgsMaker.ONE,
                    110);
    /**
     * Same seven entries as the network record, renumbered 2 to 8.
     */
    static final Desc<Records.Replies.Network> Q_NETWORK_REPLY =
            new Desc<>("network reply", "2:answered:?O|3:ask:O|4:known:O|5:mine:O|6:name:?T|7:router:?T|8:routers:O", ReplyMaker.ONE, 90);

    /**
     * mine flag and name T.
     */
    static final Request<Records.Replies.Network> Q_NETWORK =
            new Request<>(
                    182L,
                    "network",
                    Page.Whole,
                    "",
                    "",
                    Q_NETWORK_REPLY,
                    false,
                    "1:mine:?O|2:name:?T",
                    ArgsMaker.ONE,
                    111);
    /**
     * hosts list of host records and warnings list of T.
     */
    static final Desc<Records.Replies.Host> Q_HOST_REPLY =
            new Desc<>("host reply", "2:hosts:L@host|3:warnings:LT", ReplyMaker.ONE, 91);

    /**
     * One argument, addresses, a ?LT.
     */
    static final Request<Records.Replies.Host> Q_HOST =
            new Request<>(
                    183L,
                    "host",
                    Page.Whole,
                    "",
                    "",
                    Q_HOST_REPLY,
                    false,
                    "1:addresses:?LT",
                    ArgsMaker.ONE,
                    112);
    /**
     * A single hosts list.
     */
    static final Desc<Records.Replies.HostOff> Q_HOST_OFF_REPLY =
            new Desc<>("host-off reply", "2:hosts:L@host", ReplyMaker.ONE, 92);

    /**
     * No arguments; id 184.
     */
    static final Request<Records.Replies.HostOff> Q_HOST_OFF =
            new Request<>(
                    184L,
                    "host-off",
                    Page.Whole,
                    "",
                    "",
                    Q_HOST_OFF_REPLY,
                    false,
                    "",
                    ArgsMaker.ONE,
                    113);
    /**
     * A single addr T.
     */
    static final Desc<Records.Replies.PeerAdd> Q_PEER_ADD_REPLY =
            new Desc<>("peer-add reply", "2:addr:T", ReplyMaker.ONE, 93);

    /**
     * One T argument, addr.
     */
    static final Request<Records.Replies.PeerAdd> Q_PEER_ADD =
            new Request<>(
                    185L,
                    "peer-add",
                    Page.Whole,
                    "",
                    "",
                    Q_PEER_ADD_REPLY,
                    false,
                    "1:addr:?T",
                    ArgsMaker.ONE,
                    114);
    /**
     * addr T with DONE as reply, the same argument layout as peer-add.
     */
    static final Request<Done> Q_PEER_REMOVE =
            new Request<>(
                    186L,
                    "peer-remove",
                    Page.Whole,
                    "",
                    "",
                    DONE,
                    false,
                    "1:addr:?T",
                    ArgsMaker.ONE,
                    115);
    /**
     * peers list plus the paging pair.
     */
    static final Desc<Records.Replies.PeerList> Q_PEER_LIST_REPLY =
            new Desc<>("peer-list reply", "2:peers:L@peer|3:more:O|4:next:?U", ReplyMaker.ONE, 94);

    /**
     * The list field named is peers.
     */
    static final Request<Records.Replies.PeerList> Q_PEER_LIST =
            new Request<>(
                    187L,
                    "peer-list",
                    Page.After,
                    "peers",
                    "after,limit",
                    Q_PEER_LIST_REPLY,
                    false,
                    "1:after:?U|2:limit:?U",
                    ArgsMaker.ONE,
                    116);
    /**
     * devices list of T, sees T, and on as a list of hostable records.
     */
    static final Desc<Records.Replies.HostOffer> Q_HOST_OFFER_REPLY =
            new Desc<>("host-offer reply", "2:devices:LT|3:sees:T|4:on:L@hostable", ReplyMaker.ONE, 95);

    /**
     * Four arguments: who R, devices ?LT, and envelopes and relay_mb as U.
     */
    static final Request<Records.Replies.HostOffer> Q_HOST_OFFER =
            new Request<>(
                    188L,
                    "host-offer",
                    Page.Whole,
                    "",
                    "",
                    Q_HOST_OFFER_REPLY,
                    false,
                    "1:who:?R|2:devices:?LT|3:envelopes:?U|4:relay_mb:?U",
                    ArgsMaker.ONE,
                    117);
    /**
     * A single sees T.
     */
    static final Desc<Records.Replies.HostAccept> Q_HOST_ACCEPT_REPLY =
            new Desc<>("host-accept reply", "2:sees:T", ReplyMaker.ONE, 96);

    /**
     * One R argument, who.
     */
    static final Request<Records.Replies.HostAccept> Q_HOST_ACCEPT =
            new Request<>(
                    189L,
                    "host-accept",
                    Page.Whole,
                    "",
                    "",
                    Q_HOST_ACCEPT_REPLY,
                    false,
                    "1:who:?R",
                    ArgsMaker.ONE,
                    118);
    /**
     * A single ended flag.
     */
    static final Desc<Records.Replies.HostEnd> Q_HOST_END_REPLY =
            new Desc<>("host-end reply", "2:ended:O", ReplyMaker.ONE, 97);

    /**
     * One R argument, who.
     */
    static final Request<Records.Replies.HostEnd> Q_HOST_END =
            new Request<>(
                    190L,
                    "host-end",
                    Page.Whole,
                    "",
                    "",
                    Q_HOST_END_REPLY,
                    false,
                    "1:who:?R",
                    ArgsMaker.ONE,
                    119);
    /**
     * can list of T, hosting list, why_not with ?, and devices as a hostable list.
     */
    static final Desc<Records.Replies.Hosting> Q_HOSTING_REPLY =
            new Desc<>("hosting reply", "2:can:LT|3:hosting:L@hosting|4:why_not:?T|5:devices:L@hostable", ReplyMaker.ONE, 98);

    /**
     * Page.Whole with empty paging strings, though the reply holds three lists.
     */
    static final Request<Records.Replies.Hosting> Q_HOSTING =
            new Request<>(
                    191L,
                    "hosting",
                    Page.Whole,
                    "",
                    "",
                    Q_HOSTING_REPLY,
                    false,
                    "",
                    ArgsMaker.ONE,
                    120);
    /**
     * token B32 and until U.
     */
    static final Desc<Records.Replies.InspectOn> Q_INSPECT_ON_REPLY =
            new Desc<>("inspect-on reply", "2:token:B32|3:until:U", ReplyMaker.ONE, 99);

    /**
     * Ids jump from 191 to 200; minutes is a U argument.
     */
    static final Request<Records.Replies.InspectOn> Q_INSPECT_ON =
            new Request<>(
                    200L,
                    "inspect-on",
                    Page.Whole,
                    "",
                    "",
                    Q_INSPECT_ON_REPLY,
                    false,
                    "1:minutes:?U",
                    ArgsMaker.ONE,
                    121);
    /**
     * A single was_on flag.
     */
    static final Desc<Records.Replies.InspectOff> Q_INSPECT_OFF_REPLY =
            new Desc<>("inspect-off reply", "2:was_on:O", ReplyMaker.ONE, 100);

    /**
     * No arguments; id 201.
     */
    static final Request<Records.Replies.InspectOff> Q_INSPECT_OFF =
            new Request<>(
                    201L,
                    "inspect-off",
                    Page.Whole,
                    "",
                    "",
                    Q_INSPECT_OFF_REPLY,
                    false,
                    "",
                    ArgsMaker.ONE,
                    122);
    /**
     * device and store without ?, identity with ?, others and spaces as lists, then the paging
     * pair.
     */
    static final Desc<Records.Replies.Inspect> Q_INSPECT_REPLY =
            new Desc<>("inspect reply", "2:device:@this device|3:identity:?@identity|4:others:L@other log|5:spaces:L@space held|6:store:@store|7:version:T|8:more:O|9:next:?U", ReplyMaker.ONE, 101);

    /**
     * token is argument 1, ahead of after and limit; the list fields named are others and spaces.
     */
    static final Request<Records.Replies.Inspect> Q_INSPECT =
            new Request<>(
                    202L,
                    "inspect",
                    Page.After,
                    "others,spaces",
                    "after,limit",
                    Q_INSPECT_REPLY,
                    false,
                    "1:token:?R|2:after:?U|3:limit:?U",
                    ArgsMaker.ONE,
                    123);
    /**
     * Every field but more carries ?; value refers to the value record.
     */
    static final Desc<Records.Replies.InspectIdentity> Q_INSPECT_IDENTITY_REPLY =
            new Desc<>("inspect-identity reply", "2:attached:?L@attached log|3:entries:?L@identity entry|4:id:?B32|5:stalled:?LB32|6:value:?@value|7:more:O|8:next:?U", ReplyMaker.ONE, 102);

    /**
     * Eight arguments: token, who and entry as R, path as ?LS, value_bytes and items as U, then
     * after and limit.
     */
    static final Request<Records.Replies.InspectIdentity> Q_INSPECT_IDENTITY =
            new Request<>(
                    203L,
                    "inspect-identity",
                    Page.After,
                    "attached,entries,stalled",
                    "after,limit",
                    Q_INSPECT_IDENTITY_REPLY,
                    false,
                    "1:token:?R|2:who:?R|3:entry:?R|4:path:?LS|5:value_bytes:?U|6:items:?U|7:after:?U|8:limit:?U",
                    ArgsMaker.ONE,
                    124);
    /**
     * Thirty fields numbered 2 to 32 with 21 missing.
     */
    static final Desc<Records.Replies.InspectSpace> Q_INSPECT_SPACE_REPLY =
            new Desc<>("inspect-space reply", "2:account:O|3:bytes:U|4:conflicts:?U|5:created:?U|6:creator:?B32|7:current_epoch:?B16|8:entries:?U|9:epochs:?L@epoch|10:files:O|11:heads:?LB32|12:id:B32|13:kinds:?L@kind count|14:label:?T|15:members:?L@space member|16:my_role:?U|17:nodes:?U|18:opened:O|19:owner:?B32|20:pending:U|22:profile:?K|23:reach:?L@reach node|24:rejected:?U|25:root:?@root|26:sealed:U|27:stats:?@stats|28:successor:?B32|29:unwitnessed:?U|30:valid:?U|31:more:O|32:next:?U", ReplyMaker.ONE, 103);

    /**
     * The fourth string names epochs, heads, kinds, members and reach; heads is a list of B32
     * rather than of records.
     */
    static final Request<Records.Replies.InspectSpace> Q_INSPECT_SPACE =
            new Request<>(
                    204L,
                    "inspect-space",
                    Page.After,
                    "epochs,heads,kinds,members,reach",
                    "after,limit",
                    Q_INSPECT_SPACE_REPLY,
                    false,
                    "1:token:?R|2:space:?R|3:value_bytes:?U|4:items:?U|5:after:?U|6:limit:?U",
                    ArgsMaker.ONE,
                    125);
    /**
     * Field 3 is skipped between entries and pending.
     */
    static final Desc<Records.Replies.InspectEntries> Q_INSPECT_ENTRIES_REPLY =
            new Desc<>("inspect-entries reply", "2:entries:L@entry|4:pending:?U|5:total:U|6:more:O|7:next:?U", ReplyMaker.ONE, 104);

    /**
     * Argument numbers skip 4 and 5: view is 3, after 6 and limit 7.
     */
    static final Request<Records.Replies.InspectEntries> Q_INSPECT_ENTRIES =
            new Request<>(
                    205L,
                    "inspect-entries",
                    Page.After,
                    "entries",
                    "after,limit",
                    Q_INSPECT_ENTRIES_REPLY,
                    false,
                    "1:token:?R|2:space:?R|3:view:?T|6:after:?U|7:limit:?U",
                    ArgsMaker.ONE,
                    126);
    /**
     * Fourteen fields numbered 2 to 15; header, sealed and value each refer to the value record.
     */
    static final Desc<Records.Replies.InspectEntry> Q_INSPECT_ENTRY_REPLY =
            new Desc<>("inspect-entry reply", "2:accepted:?O|3:children:?LB32|4:entry:?B32|5:header:?@value|6:ops:?L@op|7:position:?U|8:sealed:?@value|9:sealed_id:?B32|10:signatures:?L@signature|11:valid:?O|12:weigh:?@weight|13:value:?@value|14:more:O|15:next:?U", ReplyMaker.ONE, 105);

    /**
     * Nine arguments; the list fields named are children, ops and signatures.
     */
    static final Request<Records.Replies.InspectEntry> Q_INSPECT_ENTRY =
            new Request<>(
                    206L,
                    "inspect-entry",
                    Page.After,
                    "children,ops,signatures",
                    "after,limit",
                    Q_INSPECT_ENTRY_REPLY,
                    false,
                    "1:token:?R|2:space:?R|3:entry:?R|4:sealed_id:?R|5:path:?LS|6:value_bytes:?U|7:items:?U|8:after:?U|9:limit:?U",
                    ArgsMaker.ONE,
                    127);
    /**
     * Field 3 is skipped, as in the inspect-entries reply.
     */
    static final Desc<Records.Replies.InspectNodes> Q_INSPECT_NODES_REPLY =
            new Desc<>("inspect-nodes reply", "2:nodes:L@node|4:total:U|5:more:O|6:next:?U", ReplyMaker.ONE, 106);

    /**
     * Argument numbers skip 5 and 6: parent is 4, after 7 and limit 8; kind uses K.
     */
    static final Request<Records.Replies.InspectNodes> Q_INSPECT_NODES =
            new Request<>(
                    207L,
                    "inspect-nodes",
                    Page.After,
                    "nodes",
                    "after,limit",
                    Q_INSPECT_NODES_REPLY,
                    false,
                    "1:token:?R|2:space:?R|3:kind:?K|4:parent:?R|7:after:?U|8:limit:?U",
                    ArgsMaker.ONE,
                    128);
    /**
     * Nineteen fields numbered 2 to 20, all with ? except more; fields repeats the node record's
     * LLU.
     */
    static final Desc<Records.Replies.InspectNode> Q_INSPECT_NODE_REPLY =
            new Desc<>("inspect-node reply", "2:bytes:?U|3:children:?U|4:created:?U|5:created_in:?B32|6:creator:?B32|7:delete_conflict:?O|8:deleted:?O|9:fields:?LLU|10:history:?L@node history|11:id:?B16|12:kind:?K|13:name:?T|14:parent:?B16|15:position:?U|16:special:?T|17:values:?L@node field|18:value:?@value|19:more:O|20:next:?U", ReplyMaker.ONE, 107);

    /**
     * The list fields named are fields, history and values.
     */
    static final Request<Records.Replies.InspectNode> Q_INSPECT_NODE =
            new Request<>(
                    208L,
                    "inspect-node",
                    Page.After,
                    "fields,history,values",
                    "after,limit",
                    Q_INSPECT_NODE_REPLY,
                    false,
                    "1:token:?R|2:space:?R|3:node:?R|4:path:?LS|5:value_bytes:?U|6:items:?U|7:after:?U|8:limit:?U",
                    ArgsMaker.ONE,
                    129);
    /**
     * heads is a B16 without ?; items, stuck and unshown are record lists with ?.
     */
    static final Desc<Records.Replies.DebugTree> Q_DEBUG_TREE_REPLY =
            new Desc<>("debug-tree reply", "2:deleted:?U|3:epoch:?B16|4:heads:B16|5:items:?L@tree item|6:mounted:O|7:pending:?O|8:settle:?U|9:state:?B8|10:stuck:?L@stuck item|11:unshown:?L@unshown node|12:more:O|13:next:?U", ReplyMaker.ONE, 108);

    /**
     * after and limit only; index 130.
     */
    static final Request<Records.Replies.DebugTree> Q_DEBUG_TREE =
            new Request<>(
                    209L,
                    "debug-tree",
                    Page.After,
                    "items,stuck,unshown",
                    "after,limit",
                    Q_DEBUG_TREE_REPLY,
                    false,
                    "1:after:?U|2:limit:?U",
                    ArgsMaker.ONE,
                    130);
    /**
     * Eight fields, none with ?.
     */
    static final Desc<Records.Replies.Speedtest> Q_SPEEDTEST_REPLY =
            new Desc<>("speedtest reply", "2:device:T|3:ms:U|4:receive:U|5:received_bytes:U|6:rtt_median_us:U|7:rtt_min_us:U|8:send:U|9:sent_bytes:U", ReplyMaker.ONE, 109);

    /**
     * One R argument, device; the next id used is 220.
     */
    static final Request<Records.Replies.Speedtest> Q_SPEEDTEST =
            new Request<>(
                    210L,
                    "speedtest",
                    Page.Whole,
                    "",
                    "",
                    Q_SPEEDTEST_REPLY,
                    false,
                    "1:device:?R",
                    ArgsMaker.ONE,
                    131);
    /**
     * A list of app question records plus the paging pair.
     */
    static final Desc<Records.Replies.AppQuestions> Q_APP_QUESTIONS_REPLY =
            new Desc<>("app-questions reply", "2:questions:L@app question|3:more:O|4:next:?U", ReplyMaker.ONE, 110);

    /**
     * Id 220; the list field named is questions.
     */
    static final Request<Records.Replies.AppQuestions> Q_APP_QUESTIONS =
            new Request<>(
                    220L,
                    "app-questions",
                    Page.After,
                    "questions",
                    "after,limit",
                    Q_APP_QUESTIONS_REPLY,
                    false,
                    "1:after:?U|2:limit:?U",
                    ArgsMaker.ONE,
                    132);
    /**
     * id is a U here, unlike the other id arguments in this class, which use R.
     */
    static final Request<Done> Q_APP_ANSWER =
            new Request<>(
                    221L,
                    "app-answer",
                    Page.Whole,
                    "",
                    "",
                    DONE,
                    false,
                    "1:id:?U|2:yes:?O|3:people:?LR|4:role:?T|5:space:?R",
                    ArgsMaker.ONE,
                    133);
    /**
     * A list of approval records plus the paging pair.
     */
    static final Desc<Records.Replies.Approvals> Q_APPROVALS_REPLY =
            new Desc<>("approvals reply", "2:approvals:L@approval|3:more:O|4:next:?U", ReplyMaker.ONE, 111);

    /**
     * The list field named is approvals.
     */
    static final Request<Records.Replies.Approvals> Q_APPROVALS =
            new Request<>(
                    222L,
                    "approvals",
                    Page.After,
                    "approvals",
                    "after,limit",
                    Q_APPROVALS_REPLY,
                    false,
                    "1:after:?U|2:limit:?U",
                    ArgsMaker.ONE,
                    134);
    /**
     * One R argument, id; DONE as reply.
     */
    static final Request<Done> Q_APPROVAL_REVOKE =
            new Request<>(
                    223L,
                    "approval-revoke",
                    Page.Whole,
                    "",
                    "",
                    DONE,
                    false,
                    "1:id:?R",
                    ArgsMaker.ONE,
                    135);
    /**
     * A list of app offer records plus the paging pair.
     */
    static final Desc<Records.Replies.AppOffers> Q_APP_OFFERS_REPLY =
            new Desc<>("app-offers reply", "2:offers:L@app offer|3:more:O|4:next:?U", ReplyMaker.ONE, 112);

    /**
     * The list field named is offers.
     */
    static final Request<Records.Replies.AppOffers> Q_APP_OFFERS =
            new Request<>(
                    224L,
                    "app-offers",
                    Page.After,
                    "offers",
                    "after,limit",
                    Q_APP_OFFERS_REPLY,
                    false,
                    "1:after:?U|2:limit:?U",
                    ArgsMaker.ONE,
                    136);
    /**
     * space B32 and name.
     */
    static final Desc<Records.Replies.AppJoin> Q_APP_JOIN_REPLY =
            new Desc<>("app-join reply", "2:space:B32|3:name:T", ReplyMaker.ONE, 113);

    /**
     * One R argument, space.
     */
    static final Request<Records.Replies.AppJoin> Q_APP_JOIN =
            new Request<>(
                    225L,
                    "app-join",
                    Page.Whole,
                    "",
                    "",
                    Q_APP_JOIN_REPLY,
                    false,
                    "1:space:?R",
                    ArgsMaker.ONE,
                    137);
    /**
     * Same checking:U layout as the network-changed reply.
     */
    static final Desc<Records.Replies.Wake> Q_WAKE_REPLY =
            new Desc<>("wake reply", "2:checking:U", ReplyMaker.ONE, 114);

    /**
     * No arguments.
     */
    static final Request<Records.Replies.Wake> Q_WAKE =
            new Request<>(
                    226L,
                    "wake",
                    Page.Whole,
                    "",
                    "",
                    Q_WAKE_REPLY,
                    false,
                    "",
                    ArgsMaker.ONE,
                    138);
    /**
     * files list of deleted file records, plus path and the paging pair.
     */
    static final Desc<Records.Replies.Deleted> Q_DELETED_REPLY =
            new Desc<>("deleted reply", "2:files:L@deleted file|3:path:T|4:more:O|5:next:?U", ReplyMaker.ONE, 115);

    /**
     * hidden is argument 4, after the paging pair, so paging arguments are not always last.
     */
    static final Request<Records.Replies.Deleted> Q_DELETED =
            new Request<>(
                    227L,
                    "deleted",
                    Page.After,
                    "files",
                    "after,limit",
                    Q_DELETED_REPLY,
                    false,
                    "1:path:?T|2:after:?U|3:limit:?U|4:hidden:?O",
                    ArgsMaker.ONE,
                    139);
    /**
     * id is B16 and path a T.
     */
    static final Desc<Records.Replies.Undelete> Q_UNDELETE_REPLY =
            new Desc<>("undelete reply", "2:id:B16|3:path:T", ReplyMaker.ONE, 116);

    /**
     * Last request: id 228 and index 140, taking path T and id R.
     */
    static final Request<Records.Replies.Undelete> Q_UNDELETE =
            new Request<>(
                    228L,
                    "undelete",
                    Page.Whole,
                    "",
                    "",
                    Q_UNDELETE_REPLY,
                    false,
                    "1:path:?T|2:id:?R",
                    ArgsMaker.ONE,
                    140);

    // ---- messages: call media, watch events, and the bridge link in both directions ----

    static final MessageDesc<Records.CallMedia.Audio> F_AUDIO =
            new MessageDesc<>(1L, "audio", "1:audio:B|3:from:?B8", MessageMaker.ONE, 0);
    /**
     * Message descriptors take an id, a name, a layout, MessageMaker.ONE and an index. The index
     * runs on through every message group, 0 for audio to 28 for connect, while the id restarts
     * per group: frame is 2 here, and 2 is also the id of reached and of channel.
     */
    static final MessageDesc<Records.CallMedia.Frame> F_FRAME =
            new MessageDesc<>(2L, "frame", "1:frame:B|2:format:B32|3:from:?B8|4:size:?U", MessageMaker.ONE, 1);
    /**
     * width and height as U.
     */
    static final MessageDesc<Records.CallMedia.Viewport> F_VIEWPORT =
            new MessageDesc<>(3L, "viewport", "1:width:U|2:height:U|3:from:?B8", MessageMaker.ONE, 2);
    /**
     * Field 2 is skipped, as in audio.
     */
    static final MessageDesc<Records.CallMedia.Level> F_LEVEL =
            new MessageDesc<>(4L, "level", "1:level:U|3:from:?B8", MessageMaker.ONE, 3);
    /**
     * asked has no from field, unlike audio, frame, viewport, level and key.
     */
    static final MessageDesc<Records.CallMedia.Asked> F_ASKED =
            new MessageDesc<>(5L, "asked", "1:small:O|2:large:O", MessageMaker.ONE, 4);
    /**
     * Only fields 3 and 4; from is field 3 in every call-media message that has it.
     */
    static final MessageDesc<Records.CallMedia.Key> F_KEY =
            new MessageDesc<>(6L, "key", "3:from:?B8|4:size:U", MessageMaker.ONE, 5);
    /**
     * A single camera flag; last call-media message, index 6.
     */
    static final MessageDesc<Records.CallMedia.Camera> F_CAMERA =
            new MessageDesc<>(7L, "camera", "1:camera:O", MessageMaker.ONE, 6);
    /**
     * Watch events restart the ids at 1 while the index carries on at 7.
     */
    static final MessageDesc<Records.Watch.Changed> E_CHANGED =
            new MessageDesc<>(1L, "changed", "1:seq:U", MessageMaker.ONE, 7);
    /**
     * identity B8 and name.
     */
    static final MessageDesc<Records.Watch.Reached> E_REACHED =
            new MessageDesc<>(2L, "reached", "1:identity:B8|2:name:T", MessageMaker.ONE, 8);
    /**
     * Last watch event, index 9; identity B8 as in reached.
     */
    static final MessageDesc<Records.Watch.NewContact> E_NEW_CONTACT =
            new MessageDesc<>(
                    3L,
                    "new contact",
                    "1:identity:B8|2:name:T|3:suggested:?T|4:meant_for:?T",
                    MessageMaker.ONE,
                    9);
    /**
     * The BridgeSays group restarts the ids at 1; its index starts at 10.
     */
    static final MessageDesc<Records.BridgeSays.Control> BS_CONTROL =
            new MessageDesc<>(1L, "control", "1:version:U", MessageMaker.ONE, 10);
    /**
     * A single U, id.
     */
    static final MessageDesc<Records.BridgeSays.Channel> BS_CHANNEL =
            new MessageDesc<>(2L, "channel", "1:id:U", MessageMaker.ONE, 11);
    /**
     * addr uses B6, as tree item's node does.
     */
    static final MessageDesc<Records.BridgeSays.Incoming> BS_INCOMING =
            new MessageDesc<>(3L, "incoming", "1:addr:B6|2:random:O", MessageMaker.ONE, 12);
    /**
     * extended flag and why_not with ?.
     */
    static final MessageDesc<Records.BridgeSays.State> BS_STATE =
            new MessageDesc<>(4L, "state", "1:extended:O|2:why_not:?T", MessageMaker.ONE, 13);
    /**
     * A single psm U, a name also found in the bluetooth record and in connect.
     */
    static final MessageDesc<Records.BridgeSays.Listening> BS_LISTENING =
            new MessageDesc<>(5L, "listening", "1:psm:U", MessageMaker.ONE, 14);
    /**
     * A single why T, the layout advertise-failed and scan-failed repeat.
     */
    static final MessageDesc<Records.BridgeSays.ListenFailed> BS_LISTEN_FAILED =
            new MessageDesc<>(6L, "listen-failed", "1:why:T", MessageMaker.ONE, 15);
    /**
     * addr B6, data B and random flag.
     */
    static final MessageDesc<Records.BridgeSays.Seen> BS_SEEN =
            new MessageDesc<>(7L, "seen", "1:addr:B6|2:data:B|3:random:O", MessageMaker.ONE, 16);
    /**
     * id and why, the id matching the U id in channel and connect.
     */
    static final MessageDesc<Records.BridgeSays.ConnectFailed> BS_CONNECT_FAILED =
            new MessageDesc<>(8L, "connect-failed", "1:id:U|2:why:T", MessageMaker.ONE, 17);
    /**
     * Same one-field layout as listen-failed.
     */
    static final MessageDesc<Records.BridgeSays.AdvertiseFailed> BS_ADVERTISE_FAILED =
            new MessageDesc<>(9L, "advertise-failed", "1:why:T", MessageMaker.ONE, 18);
    /**
     * Same layout again; last BridgeSays message, id 10 and index 19.
     */
    static final MessageDesc<Records.BridgeSays.ScanFailed> BS_SCAN_FAILED =
            new MessageDesc<>(10L, "scan-failed", "1:why:T", MessageMaker.ONE, 19);
    /**
     * BridgeAsks ids start at 33, so they never equal the BridgeSays ids 1 to 10.
     */
    static final MessageDesc<Records.BridgeAsks.Accepted> BA_ACCEPTED =
            new MessageDesc<>(33L, "accepted", "1:version:U", MessageMaker.ONE, 20);
    /**
     * version plus why, where accepted has version alone.
     */
    static final MessageDesc<Records.BridgeAsks.Refused> BA_REFUSED =
            new MessageDesc<>(34L, "refused", "1:version:U|2:why:T", MessageMaker.ONE, 21);
    /**
     * Empty layout: no fields.
     */
    static final MessageDesc<Records.BridgeAsks.Listen> BA_LISTEN =
            new MessageDesc<>(35L, "listen", "", MessageMaker.ONE, 22);
    /**
     * Empty layout.
     */
    static final MessageDesc<Records.BridgeAsks.Unlisten> BA_UNLISTEN =
            new MessageDesc<>(36L, "unlisten", "", MessageMaker.ONE, 23);
    /**
     * A single data B.
     */
    static final MessageDesc<Records.BridgeAsks.Advertise> BA_ADVERTISE =
            new MessageDesc<>(37L, "advertise", "1:data:B", MessageMaker.ONE, 24);
    /**
     * Empty layout.
     */
    static final MessageDesc<Records.BridgeAsks.Unadvertise> BA_UNADVERTISE =
            new MessageDesc<>(38L, "unadvertise", "", MessageMaker.ONE, 25);
    /**
     * Empty layout.
     */
    static final MessageDesc<Records.BridgeAsks.Scan> BA_SCAN =
            new MessageDesc<>(39L, "scan", "", MessageMaker.ONE, 26);
    /**
     * Empty layout.
     */
    static final MessageDesc<Records.BridgeAsks.Unscan> BA_UNSCAN =
            new MessageDesc<>(40L, "unscan", "", MessageMaker.ONE, 27);
    /**
     * Last message: id 41 and index 28, carrying addr, id, psm and random, names that incoming,
     * channel, listening and seen also use.
     */
    static final MessageDesc<Records.BridgeAsks.Connect> BA_CONNECT =
            new MessageDesc<>(41L, "connect", "1:addr:B6|2:id:U|3:psm:U|4:random:O", MessageMaker.ONE, 28);

    // ---- program replies ----

    static final Desc<Records.Program.Store> P_STORE =
            new Desc<>(
                    "--store",
                    "2:holds:@data held|3:refusal:?T|4:store:T|5:written_by:?T",
                    ReplyMaker.ONE,
                    117);

    /**
     * Program replies take names starting with -- and continue the ReplyMaker index: store is 117
     * and clear 118, right after the undelete reply's 116. clear's layout is empty.
     */
    static final Desc<Records.Program.Clear> P_CLEAR =
            new Desc<>("--clear", "", ReplyMaker.ONE, 118);

    // ---- resolution: record layouts by name ----

    private static final HashMap<String, Desc<?>> RECORDS = new HashMap<>();

    static {
        // The static block sits after every field, and Java runs static initializers in textual
        // order, so each R_ field is already built when it is put; placed above the fields it
        // would store nulls. Each key equals the name string given to that Desc, and replies,
        // requests and messages are never put, so named() resolves record shapes only.
        RECORDS.put("app offer", R_APP_OFFER);
        RECORDS.put("app question", R_APP_QUESTION);
        RECORDS.put("app space", R_APP_SPACE);
        RECORDS.put("approval", R_APPROVAL);
        RECORDS.put("attached log", R_ATTACHED_LOG);
        RECORDS.put("attachment", R_ATTACHMENT);
        RECORDS.put("bluetooth", R_BLUETOOTH);
        RECORDS.put("call", R_CALL);
        RECORDS.put("call ended", R_CALL_ENDED);
        RECORDS.put("conditions", R_CONDITIONS);
        RECORDS.put("conflict", R_CONFLICT);
        RECORDS.put("contact", R_CONTACT);
        RECORDS.put("contact reach", R_CONTACT_REACH);
        // The key includes the apostrophe, matching the record name and the @contact's device
        // reference.
        RECORDS.put("contact's device", R_CONTACT_S_DEVICE);
        RECORDS.put("conversation", R_CONVERSATION);
        RECORDS.put("copies", R_COPIES);
        RECORDS.put("data held", R_DATA_HELD);
        RECORDS.put("deleted file", R_DELETED_FILE);
        RECORDS.put("device", R_DEVICE);
        RECORDS.put("encryption key", R_ENCRYPTION_KEY);
        RECORDS.put("endpoint", R_ENDPOINT);
        RECORDS.put("entry", R_ENTRY);
        RECORDS.put("epoch", R_EPOCH);
        RECORDS.put("fetch", R_FETCH);
        RECORDS.put("file", R_FILE);
        RECORDS.put("frames", R_FRAMES);
        RECORDS.put("group", R_GROUP);
        RECORDS.put("group change", R_GROUP_CHANGE);
        RECORDS.put("group reach", R_GROUP_REACH);
        RECORDS.put("group shown", R_GROUP_SHOWN);
        RECORDS.put("guarded", R_GUARDED);
        RECORDS.put("guardian change", R_GUARDIAN_CHANGE);
        RECORDS.put("holder", R_HOLDER);
        RECORDS.put("host", R_HOST);
        RECORDS.put("hostable", R_HOSTABLE);
        RECORDS.put("hosting", R_HOSTING);
        RECORDS.put("identity", R_IDENTITY);
        RECORDS.put("identity entry", R_IDENTITY_ENTRY);
        RECORDS.put("inspection", R_INSPECTION);
        RECORDS.put("introduction", R_INTRODUCTION);
        RECORDS.put("invitation", R_INVITATION);
        RECORDS.put("kept change", R_KEPT_CHANGE);
        RECORDS.put("key", R_KEY);
        RECORDS.put("kind count", R_KIND_COUNT);
        RECORDS.put("known path", R_KNOWN_PATH);
        RECORDS.put("last message", R_LAST_MESSAGE);
        RECORDS.put("link key", R_LINK_KEY);
        RECORDS.put("lost device", R_LOST_DEVICE);
        RECORDS.put("member", R_MEMBER);
        RECORDS.put("message", R_MESSAGE);
        RECORDS.put("met", R_MET);
        RECORDS.put("nearby", R_NEARBY);
        RECORDS.put("network", R_NETWORK);
        RECORDS.put("no longer needed", R_NO_LONGER_NEEDED);
        RECORDS.put("node", R_NODE);
        RECORDS.put("node field", R_NODE_FIELD);
        RECORDS.put("node history", R_NODE_HISTORY);
        RECORDS.put("node value", R_NODE_VALUE);
        RECORDS.put("offer", R_OFFER);
        RECORDS.put("old versions", R_OLD_VERSIONS);
        RECORDS.put("only here", R_ONLY_HERE);
        RECORDS.put("op", R_OP);
        RECORDS.put("other log", R_OTHER_LOG);
        RECORDS.put("pair again", R_PAIR_AGAIN);
        RECORDS.put("pairing", R_PAIRING);
        RECORDS.put("peer", R_PEER);
        RECORDS.put("place", R_PLACE);
        // policy, with its empty layout, is registered like any other record.
        RECORDS.put("policy", R_POLICY);
        RECORDS.put("progress", R_PROGRESS);
        RECORDS.put("reach node", R_REACH_NODE);
        RECORDS.put("reach seen", R_REACH_SEEN);
        RECORDS.put("reaction", R_REACTION);
        RECORDS.put("recovery", R_RECOVERY);
        RECORDS.put("redial", R_REDIAL);
        RECORDS.put("rejoin", R_REJOIN);
        RECORDS.put("relayed for", R_RELAYED_FOR);
        RECORDS.put("role change", R_ROLE_CHANGE);
        RECORDS.put("root", R_ROOT);
        RECORDS.put("router", R_ROUTER);
        RECORDS.put("set aside", R_SET_ASIDE);
        RECORDS.put("shape", R_SHAPE);
        RECORDS.put("signature", R_SIGNATURE);
        RECORDS.put("space", R_SPACE);
        RECORDS.put("space held", R_SPACE_HELD);
        RECORDS.put("space member", R_SPACE_MEMBER);
        RECORDS.put("space usage", R_SPACE_USAGE);
        RECORDS.put("sparing", R_SPARING);
        RECORDS.put("started by", R_STARTED_BY);
        RECORDS.put("stats", R_STATS);
        RECORDS.put("step", R_STEP);
        RECORDS.put("store", R_STORE);
        RECORDS.put("stuck item", R_STUCK_ITEM);
        RECORDS.put("succession", R_SUCCESSION);
        RECORDS.put("this device", R_THIS_DEVICE);
        RECORDS.put("tree item", R_TREE_ITEM);
        RECORDS.put("unreadable", R_UNREADABLE);
        RECORDS.put("unshown node", R_UNSHOWN_NODE);
        // value and value field refer to each other by name; both keys are present once the block
        // completes.
        RECORDS.put("value", R_VALUE);
        RECORDS.put("value field", R_VALUE_FIELD);
        RECORDS.put("version", R_VERSION);
        RECORDS.put("voice", R_VOICE);
        RECORDS.put("weighed op", R_WEIGHED_OP);
        // Last of 103 puts, one per R_ field; a new record needs both a field and a line here for
        // named() to find it.
        RECORDS.put("weight", R_WEIGHT);
    }

    /**
     * Looks up a record Desc by its name, the text that follows @ in layouts.
     */
    static Desc<?> named(String name) {
        // HashMap.get returns null both for an unknown name and for a null argument, since no null
        // key is stored.
        Desc<?> d = RECORDS.get(name);
        // Fails with the name in the message: named("shapes") throws "no record shapes", and
        // named(null) throws "no record null".
        if (d == null) throw new IllegalStateException("no record " + name);
        // Never null at this point.
        return d;
    }
}
