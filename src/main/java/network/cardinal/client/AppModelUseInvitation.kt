/*
 * Sends an accept request for the trimmed invitation code, then turns the reply or failure into a
 * note, a screen change or an entry in failed under CONNECT. pending marks CONNECT busy for the
 * whole call and is cleared before load refreshes. When the service asks whom and none was given,
 * the names of the people being guarded are fetched and stored with the code in askingWhom.
 */
package network.cardinal.client

import java.io.IOException

import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Ref

/**
 * Accept an invitation code, optionally naming whom it is for.
 * If the service asks whom, offer the people we guard to choose from.
 */
internal suspend fun AppModel.useInvitation(code: String, whom: String?) {
    val c = code.trim()
    // Dropping any earlier CONNECT failure first keeps a stale message from showing beside the new
    // attempt.
    pending = CONNECT; failed = failed - CONNECT
    try {
        val r = service.ask(Asks.Accept(code = c, for_ = whom?.let { Ref.Typed(it) }))
        when {
            whom != null -> setNote(whomTakenUp(whom))
            r.recoveryOf != null ->
                setNote(
                    "That is the new device of someone you guard. " +
                        "Their recovery is under People you guard, on Your devices.",
                )
            r.again == true -> { sayOnce(reachedAgain(r.name)); show(Screen.People) }
            else -> { setNote("Connected."); show(Screen.People) }
        }
    } catch (e: ServiceError) {
        if (whom == null && asksWhom(e.message, e.status)) {
            // If this lookup fails, the whom question is still raised, just with an empty list to
            // choose from.
            val guarded = try {
                guardingFrom(service.ask(Asks.Guarding())).people.map { it.name }
            } catch (more: Exception) { emptyList() }
            setNote(e.message)
            askingWhom = code to guarded
        } else if (whom == null) {
            failed = failed + (CONNECT to invitationTrouble(e.message))
        } else setNote(e.message)
    } catch (e: IOException) {
        failed = failed + (CONNECT to "Cardinal isn't running. Open it again, then Connect.")
    }
    pending = null; load()
}
