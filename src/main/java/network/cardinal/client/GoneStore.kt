package network.cardinal.client

import android.app.Application
import java.io.IOException

/**
 * The app's [Store], as [CardinalService] gives it; null when the program cannot be run or its
 * answer read.
 */
fun store(app: Application): Store? = try {
    CardinalService.store(app)
} catch (e: IOException) {
    null
} catch (e: ServiceError) {
    null
}
