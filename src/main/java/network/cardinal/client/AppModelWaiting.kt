package network.cardinal.client

import java.io.IOException

/** Run the work, recording any failure under its name, then reload. */
internal suspend fun AppModel.waiting(what: String, work: suspend () -> Unit) {
    try {
        work()
    } catch (e: ServiceError) {
        failed = failed + (what to (e.message ?: "That did not work. Try again."))
    } catch (e: IOException) {
        failed = failed + (what to "Cardinal isn't running.")
    }
    // Reload even after a failure; other exceptions skip both the reload and clearing pending.
    load(); pending = null
}
