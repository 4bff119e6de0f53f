package network.cardinal.client

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * A hosting card in a conversation's timeline: its line, and for the newest open offer from
 * them, Accept and Decline. Tapping the line opens what the arrangement is ([HostingInfo]).
 */
@Composable
fun HostCardRow(app: AppModel, c: HostCard) {
    var info by remember(c.key) { mutableStateOf(false) }
    Column(
        Modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            cardSystemLine(c),
            Modifier.fillMaxWidth().clickable { info = true },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
            textAlign = TextAlign.Center,
        )
        if (c.live) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, androidx.compose.ui.Alignment.CenterHorizontally)) {
                Button(onClick = { app.hostAccept(c.who) }) { Text("Accept") }
                OutlinedButton(onClick = { app.hostEnd(c.who, "decline") }) { Text("Decline") }
            }
        }
    }
    if (info) {
        // The arrangement the card is about: the live one, else the last with them in that direction.
        val h = app.hostings?.all?.lastOrNull { it.mine == c.mine && sameWho(it.who, c.who) }
        if (h == null) info = false else HostingInfo(app, c, h) { info = false }
    }
}
