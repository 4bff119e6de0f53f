package network.cardinal.client

import network.cardinal.client.wire.Records
import network.cardinal.client.wire.Typed

/** What the member hears for a line of the stream. */
suspend fun heard(event: Typed, model: AppModel) {
    // The name from the people list wins over the event's own name; other event kinds are ignored.
    when (event) {
        is Records.Watch.Reached -> model.sayOnce(reachedAgain(calledInList(model.people, Id(event.identity)) ?: event.name))
        is Records.Watch.NewContact -> meantForFrom(event)?.let { model.meantFor = it }
        else -> Unit
    }
}
