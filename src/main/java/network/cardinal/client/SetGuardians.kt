package network.cardinal.client

import java.io.IOException
import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Ref

/// Sends the chosen guardians, threshold, delay and words to the
/// service, reports the outcome through done, and reloads.
suspend fun AppModel.runSetGuardians(
    who: List<String>,
    threshold: Int,
    delay: Long,
    words: String?,
    done: (String?) -> Unit,
) {
    try {
        val r = service.ask(
            Asks.GuardiansSet(
                who.map { Ref.Typed(it) },
                threshold.toLong(),
                delay,
                words?.trim(),
            ),
        )
        done(null)
        setNote(if (r.pending) "Your guardians are asked to confirm the change." else "Your guardians are chosen.")
    } catch (e: ServiceError) {
        done(e.message)
    } catch (e: IOException) {
        // An I/O failure reaching the service is reported as the service not running.
        done("Cardinal is not running")
    }
    // Reload runs after success and after either caught error; any other exception, including a
    // failed reply cast, skips it.
    load()
}
