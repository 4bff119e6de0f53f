package network.cardinal.client

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import network.cardinal.client.wire.Asks

/** Settings › Applications: what other apps ask, and what they were let do. */
@Composable
fun ApplicationsPart(app: AppModel) {
    PartHeading("Questions from apps")
    if (app.appQuestions.isEmpty()) Faint("No app is asking anything.")
    for (q in app.appQuestions) Question(app, q)

    PartHeading("Approved")
    val approvals = app.approvals
    when {
        approvals == null -> Text("Cardinal could not list what apps were let do.")
        approvals.isEmpty() -> Faint("No app has been let do anything.")
        else -> for (at in approvals) {
            Text(at.covers, Modifier.padding(top = 8.dp), style = MaterialTheme.typography.titleSmall)
            for (a in at.approvals) Approved(app, a)
        }
    }
}

@Composable
private fun Question(app: AppModel, q: AppQuestion) {
    Column(Modifier.padding(vertical = 4.dp)) {
        Text("${q.name} asks: ${q.asks}")
        Text(q.what)
        Faint(q.program)
        // A question naming spaces is answered with one of them.
        if (q.spaces.isEmpty()) {
            TextButton(onClick = { app.answerApp(Asks.AppAnswer(q.id, true, role = q.role)) }) { Text("Allow") }
        } else {
            for (s in q.spaces) TextButton(
                onClick = { app.answerApp(Asks.AppAnswer(q.id, true, role = q.role, space = s.space.ref)) },
            ) { Text("Allow in ${s.name}") }
        }
        TextButton(onClick = { app.answerApp(Asks.AppAnswer(q.id, false)) }) { Text("Don't allow") }
    }
}

@Composable
private fun Approved(app: AppModel, a: Approval) {
    Row(Modifier.padding(vertical = 4.dp)) {
        Column(Modifier.weight(1f)) {
            Text(a.name)
            val where = if (a.thisDevice) "on this device" else a.device?.let { "on $it" }
            Faint(listOfNotNull(if (a.change) "May change things" else "May only look", where).joinToString(" "))
            Faint(a.program)
        }
        if (a.revoked) Text("Revoked") else TextButton(onClick = { app.revokeApproval(a.id) }) { Text("Revoke") }
    }
}
