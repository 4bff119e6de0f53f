package network.cardinal.client

import network.cardinal.client.wire.Records

/** Whether read markers are on, as the service answers. */
fun readMarkersFrom(r: Records.Replies.ReadMarkers): Boolean? = r.on
