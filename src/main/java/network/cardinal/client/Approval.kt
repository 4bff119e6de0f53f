package network.cardinal.client

import network.cardinal.client.wire.Records

/**
 * One recorded approval of one program.
 */
data class Approval(
    val id: Id,
    val name: String,
    val program: String,
    val covers: String,
    val space: Id?,
    val change: Boolean,
    val device: String?,
    val thisDevice: Boolean,
    val revoked: Boolean,
)

/** An approval as the service lists it. */
fun approvalFrom(a: Records.Approval): Approval = Approval(
    id = Id(a.id),
    name = a.name,
    program = a.program,
    covers = a.covers,
    space = a.space?.let(::Id),
    change = a.change,
    device = a.device,
    thisDevice = a.thisDevice,
    revoked = a.revoked,
)
