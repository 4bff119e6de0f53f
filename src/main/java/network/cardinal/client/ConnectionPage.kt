package network.cardinal.client

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** How a person is reached, and hosting for them. */
@Composable
fun ConnectionPage(app: AppModel, id: ConversationId) {
    val person = app.people.firstOrNull { it.id == id }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        PageTop(app, person?.name ?: "Connection")
        if (person == null) return@Column
        Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(person.connection)
            // Filled in by the reach load; until then, only the list's word stands.
            app.reachNow?.let { Text(it, style = MaterialTheme.typography.titleMedium) }
            app.neighbour?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            if (!id.group) {
                HostSection(app, person)
                OfferHosting(app, person)
            }
        }
    }
}
