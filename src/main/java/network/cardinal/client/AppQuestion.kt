package network.cardinal.client

import network.cardinal.client.wire.Records

/**
 * A question an app handed over to ask.
 */
data class AppQuestion(
    val id: Long,
    val name: String,
    val program: String,
    val asks: String,
    val what: String,
    val role: String? = null,
    val spaces: List<AppSpace> = emptyList(),
)

/** A question as the service hands it over; a question naming no spaces has none. */
fun appQuestionFrom(q: Records.AppQuestion): AppQuestion = AppQuestion(
    id = q.id,
    name = q.name,
    program = q.program,
    asks = q.asks,
    what = q.what,
    role = q.role,
    spaces = q.spaces?.map { AppSpace(it.name, Id(it.space)) } ?: emptyList(),
)
