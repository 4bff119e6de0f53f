package network.cardinal.client

import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Opens the offer to keep [person]'s messages: [HostSection] shows its form while
 * [AppModel.offering] names them, on their Connection screen. Shown only when they are trusted,
 * one of your devices can host, and no offer of yours to them stands or is open.
 */
@Composable
fun OfferHosting(app: AppModel, person: Person) {
    val all = app.hostings ?: return
    if (person.isGroup || !person.trusted || all.devices.isEmpty()) return
    if (all.mineOf(person.id.id) != null || app.offering == person.id) return
    OutlinedButton(onClick = {
        // Set before showing the screen, which keeps it only for this person's Connection screen.
        app.offering = person.id
        if (app.screen != Screen.Connection(person.id)) app.show(Screen.Connection(person.id))
    }) { Text(offerTitle(person.name) + "…") }
}
