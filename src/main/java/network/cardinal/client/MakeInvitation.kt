package network.cardinal.client

import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Records

/**
 * Gets an invitation from the service and shows the code. A blank name or
 * address is sent as none.
 */
suspend fun makeInvitation(meantFor: String, model: AppModel, address: String, hostsOnly: Boolean) {
    // Whitespace-only counts as blank: "  " trims to empty and is sent as null.
    val forWhom = meantFor.trim().takeUnless { it.isEmpty() }
    val mailbox = address.trim().takeUnless { it.isEmpty() }
    val invite: Records.Replies.Invite = model.service.ask(
        Asks.Invite(meantFor = forWhom, hostsOnly = hostsOnly, address = mailbox),
    )
    model.invitation = invite.code
    // Keeps the trimmed name or null, not the raw input.
    model.invitationFor = forWhom
}
