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

/** The note for someone back in touch. */
fun reachedAgain(name: String): String = "Back in touch with $name."

/** What the people list calls a person, when they are in it. */
fun calledInList(people: List<Person>, id: Id): String? =
    people.firstOrNull { !it.isGroup && it.id.id == id }?.name

/**
 * A new contact who came through an invitation meant for someone by name, and who named themselves
 * otherwise; null when there is nothing to choose between.
 */
fun meantForFrom(event: Records.Watch.NewContact): MeantFor? {
    val meant = event.meantFor?.trim()?.ifEmpty { null } ?: return null
    val theirs = event.suggested?.trim()?.ifEmpty { null } ?: return null
    return if (theirs == meant) null else MeantFor(Id(event.identity), meant, theirs)
}
