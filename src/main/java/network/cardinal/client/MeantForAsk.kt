package network.cardinal.client

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * A new contact came through an invitation meant for one name, and named themselves otherwise:
 * keep the name the invitation was for, or use theirs.
 */
@Composable
fun MeantForAsk(app: AppModel) {
    val m = app.meantFor ?: return
    AlertDialog(
        onDismissRequest = { app.meantForSeen(false) },
        confirmButton = { TextButton(onClick = { app.meantForSeen(true) }) { Text("Use ${m.suggested}") } },
        dismissButton = { TextButton(onClick = { app.meantForSeen(false) }) { Text("Keep ${m.meantFor}") } },
        title = { Text("${m.meantFor} is here") },
        text = { Text("Your invitation for ${m.meantFor} was used by someone who calls themselves ${m.suggested}.") },
    )
}
