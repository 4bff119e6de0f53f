package network.cardinal.client

import java.io.IOException

import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Records

/**
 * Finishes the recovery and takes the fresh handshake [backFrom] returns to
 * the new-words screen. [withoutAccount] is sent only when set.
 */
suspend fun finishRecovery(lostWhen: Int, withoutAccount: Boolean, model: AppModel) {
    // Passing null rather than false keeps the flag out of the request unless it is set.
    val ask = Asks.RecoverFinish(if (withoutAccount) true else null, lostAt(lostWhen))
    model.finishing = true
    model.finishSaid = "Finishing\u2026"
    try {
        val from: Records.Replies.RecoverFinish = model.service.ask(ask)
        model.finishSaid = ""
        model.setup = SetupStep.NewWords(backFrom(from))
    } catch (e: ServiceError) {
        // A ServiceError with no message leaves the status empty.
        model.finishSaid = e.message.orEmpty()
    } catch (e: IOException) {
        model.finishSaid = "Cardinal is not running"
    } finally {
        model.finishing = false
    }
}
