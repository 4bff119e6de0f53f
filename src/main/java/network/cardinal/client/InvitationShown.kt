package network.cardinal.client

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/** An invitation the app was given to show: its heading and text, the code and its QR code. */
@Composable
fun InvitationShown(app: AppModel) {
    val shown = app.shownInvitation ?: return
    AlertDialog(
        onDismissRequest = { app.shownInvitation = null },
        confirmButton = { TextButton(onClick = { app.shownInvitation = null }) { Text("Done") } },
        title = { Text(shown.heading) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(shown.says)
                QrCode(shown.code)
                SelectionContainer { Text(shown.code, style = MaterialTheme.typography.titleMedium) }
            }
        },
    )
}
