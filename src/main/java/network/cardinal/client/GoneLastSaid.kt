package network.cardinal.client

import android.app.Application

/**
 * What the watcher last said, for the screen to show once it has stopped.
 */
fun goneLastSaid(app: Application): String = CardinalService.lastSaid(app)
