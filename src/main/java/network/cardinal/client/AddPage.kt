package network.cardinal.client

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/** Adding someone: making an invitation or using one. */
@Composable
fun AddPage(app: AppModel, invite: Boolean) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        PageTop(app, stringResource(if (invite) R.string.invite_someone else R.string.use_an_invitation))
        Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            if (invite) MakeOne(app) else UseOne(app)
            TextButton(onClick = { app.show(Screen.Add(!invite)) }) {
                Text(stringResource(if (invite) R.string.use_an_invitation else R.string.invite_someone))
            }
        }
    }
    if (!invite) WhomAsk(app)
}

/** The form for a new invitation, then the invitation made: its code and QR code. */
@Composable
private fun MakeOne(app: AppModel) {
    val code = app.invitation
    if (code != null) {
        Text(app.invitationFor?.let { "Invitation for $it" } ?: "Your invitation", style = MaterialTheme.typography.titleMedium)
        Text("Show them this code to scan, or send it to them. They use it under Use an invitation.")
        QrCode(code)
        SelectionContainer { Text(code, style = MaterialTheme.typography.headlineSmall) }
        Button(onClick = { app.invitation = null; app.invitationFor = null; app.show(Screen.People) }) { Text("Done") }
        return
    }
    var meantFor by remember { mutableStateOf("") }
    var address by remember { mutableStateOf("") }
    var hostsOnly by remember { mutableStateOf(false) }
    OutlinedTextField(
        value = meantFor, onValueChange = { meantFor = it }, modifier = Modifier.fillMaxWidth(),
        label = { Text("Who is it for? (optional)") }, singleLine = true,
    )
    OutlinedTextField(
        value = address, onValueChange = { address = it }, modifier = Modifier.fillMaxWidth(),
        label = { Text("Address (optional)") }, singleLine = true,
    )
    Check("Hosts only", hostsOnly) { hostsOnly = it }
    Button(onClick = { app.makeInvitation(hostsOnly, address, meantFor) }) { Text("Make an invitation") }
}

/** The code of someone's invitation, to connect with them; a link that arrived fills it in. */
@Composable
private fun UseOne(app: AppModel) {
    var code by remember { mutableStateOf("") }
    LaunchedEffect(app.arrived) {
        app.arrived?.let { code = it; app.tookArrived() }
    }
    OutlinedTextField(
        value = code, onValueChange = { code = it }, modifier = Modifier.fillMaxWidth(),
        label = { Text("Invitation code") }, singleLine = true,
    )
    val busy = app.pending == CONNECT
    Button(
        onClick = { app.act { app.useInvitation(code, null) } },
        enabled = code.isNotBlank() && !busy,
    ) { Text(if (busy) "Connecting\u2026" else "Connect") }
}

/** The service asked whom the invitation is for: one of the people you guard. */
@Composable
private fun WhomAsk(app: AppModel) {
    val (code, guarded) = app.askingWhom ?: return
    AlertDialog(
        onDismissRequest = { app.askingWhom = null },
        confirmButton = {},
        dismissButton = { TextButton(onClick = { app.askingWhom = null }) { Text("Cancel") } },
        title = { Text("Whose new device is this?") },
        text = {
            Column {
                Text(if (guarded.isEmpty()) "You guard no one yet." else "Choose whom you guard it is for.")
                guarded.forEach { name ->
                    TextButton(onClick = {
                        app.askingWhom = null
                        app.act { app.useInvitation(code, name) }
                    }) { Text(name) }
                }
            }
        },
    )
}
