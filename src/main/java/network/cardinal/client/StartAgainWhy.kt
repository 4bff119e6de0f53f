package network.cardinal.client

import android.app.Application

/// Clears this device's data through the service and returns its message.
suspend fun startAgainWhy(app: Application): String = CardinalService.clear(app)
