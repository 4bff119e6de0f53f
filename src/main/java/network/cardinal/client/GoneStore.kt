package network.cardinal.client

import android.app.Application

/**
 * The app's [Store], as [CardinalService] gives it.
 */
fun store(app: Application): Store = CardinalService.store(app)
