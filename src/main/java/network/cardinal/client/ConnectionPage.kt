package network.cardinal.client

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
                // Whether they are told where the devices that keep your messages are; the note says
                // what they are told now.
                val hosts = app.hostings?.live.orEmpty().filter { !it.mine && it.accepted }.flatMap { it.devices }
                if (hosts.isNotEmpty()) {
                    TextButton(onClick = { app.tellWhere(id.id, person.name, true) }) { Text("Tell ${person.name} where your hosts are") }
                    TextButton(onClick = { app.tellWhere(id.id, person.name, false) }) { Text("Don't tell ${person.name} where your hosts are") }
                    hosts.forEach { d ->
                        TextButton(onClick = { app.takeOut(id.id, person.name, d) }) { Text("Stop telling ${person.name} where $d is") }
                    }
                }
            }
        }
    }
}
