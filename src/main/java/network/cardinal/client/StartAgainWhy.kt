package network.cardinal.client

import android.app.Application

/// Clears this device's data through the service: null once cleared, otherwise why it was not.
suspend fun startAgainWhy(app: Application): String? = CardinalService.clear(app).ifEmpty { null }
