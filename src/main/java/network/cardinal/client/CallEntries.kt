package network.cardinal.client

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Calls [person]: a person, or everyone in a group. Someone not trusted is not called; the note
 * says why.
 */
@Composable
fun CallButton(app: AppModel, person: Person) {
    IconButton(onClick = { app.call(person) }) {
        Icon(Icons.Filled.Call, contentDescription = "Call ${person.name}")
    }
}

/**
 * The calls list: the groups made for calls, each with how its last call went and a button to
 * call it again, and a new group call with people picked from the trusted. Only a service that
 * has call groups ([CALL_GROUPS_API]) lists them.
 */
@Composable
fun CallRows(app: AppModel) {
    if (app.api < CALL_GROUPS_API) return
    var picking by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(CALLS_HEADING, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            TextButton(onClick = { picking = true }) { Text(NEW_GROUP_CALL) }
        }
        if (app.calls.isEmpty()) Text(NO_CALLS_HERE, style = MaterialTheme.typography.bodyMedium)
        for (g in app.calls) {
            val shown = app.callShownName(g) ?: g.stored
            Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Avatar(shown.take(1).uppercase(), 40, g.person?.picture)
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(shown, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(callRowLine(g, shown), style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                // An offer is answered where it waits, not called from here.
                if (!g.offered) {
                    IconButton(onClick = { app.callAgain(g) }) {
                        Icon(Icons.Filled.Call, contentDescription = "Call $shown")
                    }
                }
            }
        }
    }
    if (picking) {
        PickPeople(
            app,
            NEW_GROUP_CALL,
            "Call",
            many = false,
            allowInvite = false,
            eligible = app.trusted(),
            onPick = { _, who -> picking = false; app.newGroupCall(who) },
            onDismiss = { picking = false },
        )
    }
}
