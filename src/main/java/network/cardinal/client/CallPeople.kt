package network.cardinal.client

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/**
 * Who is on a call, and adding people. A two-person call is widened into
 * a group with the people picked; a group call shows who is in it and
 * adds people to it.
 */
const val WHO_IS_IN_IT = "Who is in it"

/**
 * At most one sheet is drawn, chosen by callSheet; NONE draws nothing.
 */
@Composable
fun CallSheets(app: AppModel) {
    val close = { app.callSheet = CallSheet.NONE }

    // Keyed on the sheet itself, so every change of sheet updates whether
    // the people view counts as open.
    LaunchedEffect(app.callSheet) {
        // Only the group people list and its picker count as open; the two-person picker and both
        // confirm dialogs do not.
        app.callPeopleOpen =
            app.callSheet == CallSheet.PEOPLE || app.callSheet == CallSheet.PICK_FOR_GROUP
        // Refreshes each time the sheet changes to one that counts as open.
        if (app.callPeopleOpen) app.refresh()
    }

    // A picker's dismiss only closes while its own sheet is still showing, so a dismiss that
    // arrives after onPick has moved on to WIDEN or ADD does not cancel that next step.
    when (app.callSheet) {
        CallSheet.NONE -> Unit

        // Step one of adding from two: pick who.
        CallSheet.PICK_FOR_TWO -> PickPeople(
            app,
            "Add people to this call",
            "Add people",
            many = false,
            allowInvite = false,
            // Leave out the person this call is already with.
            eligible = app.trusted().filter { it.id != app.getCallConversation() },
            onPick = { _, who ->
                app.callPicked = who
                app.callSheet = CallSheet.WIDEN
            },
            onDismiss = { if (app.callSheet == CallSheet.PICK_FOR_TWO) close() },
        )

        // Step two: confirm widening the call.
        CallSheet.WIDEN -> AlertDialog(
            onDismissRequest = close,
            confirmButton = {
                TextButton(onClick = { close(); app.widenCall(app.callPicked) }) { widenConfirmLabel() }
            },
            dismissButton = { TextButton(onClick = close) { widenDismissLabel() } },
            title = { Text(widenTitle()) },
            text = { Text(widenSays(app.callName ?: "", app.callPicked)) },
        )

        // Who is on the call, with ringing and adding.
        CallSheet.PEOPLE -> PeopleOnCall(app, close)

        // A group call adds people from trusted contacts.
        CallSheet.PICK_FOR_GROUP -> {
            // Member ids are matched against each contact's inner id, so anyone already in the
            // group is left out of the picker; with no members, every trusted contact can be
            // picked.
            val inside = app.callMembers.map { it.id }.toSet()
            PickPeople(
                app,
                addToGroupTitle(app.callName ?: ""),
                "Add people",
                many = false,
                allowInvite = false,
                // People already in the group are left out.
                eligible = app.trusted().filter { it.id.id !in inside },
                onPick = { _, who ->
                    app.callPicked = who
                    app.callSheet = CallSheet.ADD
                },
                onDismiss = { if (app.callSheet == CallSheet.PICK_FOR_GROUP) close() },
            )
        }

        // Confirming closes the sheet before adding callPicked, as widening does.
        CallSheet.ADD -> AlertDialog(
            onDismissRequest = close,
            confirmButton = {
                TextButton(onClick = { close(); app.addToCall(app.callPicked) }) { addConfirmLabel() }
            },
            dismissButton = { TextButton(onClick = close) { addDismissLabel() } },
            title = { Text(addTitle(app.callName ?: "")) },
            text = { Text(addSays(app.callPicked, app.callName ?: "")) },
        )
    }
}

@Composable
private fun PeopleOnCall(app: AppModel, close: () -> Unit) {
    // Read once per composition and used both to disable adding and to show who may add instead.
    val may = mayAddPeople(app.roleIn(app.callGroup))
    AlertDialog(
        onDismissRequest = close,
        confirmButton = { TextButton(onClick = close) { peopleDismissLabel() } },
        title = { Text(app.callName ?: "") },
        text = {
            val scroll = rememberScrollState()
            Column(Modifier.verticalScroll(scroll), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                for (m in app.callMembers) {
                    Row(
                        modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A name with no characters gives an empty initial, since take(1) returns
                        // an empty string.
                        Avatar(m.name.take(1).uppercase(), 36, m.picture)
                        Spacer(Modifier.size(12.dp))
                        Text(
                            memberLabel(m),
                            modifier = Modifier.weight(1f),
                        )
                        when {
                            // Being on the call is checked first, so a contact already on the call
                            // is shown as such rather than offered a Ring button; someone who is
                            // neither gets nothing.
                            m.id in app.onTheCall -> Text(
                                "On the call",
                                style = MaterialTheme.typography.labelMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                            // Only contacts can be rung.
                            m.contact -> TextButton(
                                onClick = { app.ringMember(m) },
                                modifier = Modifier.semantics { contentDescription = "Ring ${m.name}" },
                            ) { ringLabel() }
                            else -> {}
                        }
                    }
                }
                Spacer(Modifier.size(8.dp))
                OutlinedButton(
                    onClick = { app.callSheet = CallSheet.PICK_FOR_GROUP },
                    enabled = may,
                    modifier = Modifier.fillMaxWidth(),
                ) { addPeopleLabel() }
                if (!may) Text(whoCanAdd(app.callAdmins), style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        },
    )
}

/** Open the people sheet on the call's own terms: a two-person call
 *  opens the asking sheet, a group call shows who is in it. */
fun openCallPeople(app: AppModel) {
    // A call outside a group has no member list, so it goes straight to picking whom to add.
    app.callSheet = if (app.callInGroup) CallSheet.PEOPLE else CallSheet.PICK_FOR_TWO
}

/** The label for opening the people sheet. */
fun callPeopleWords(app: AppModel): String = if (app.callInGroup) WHO_IS_IN_IT else "Add people"

/** The confirming button of widening a call. */
@Composable
fun widenConfirmLabel() = Text(WIDEN)

@Composable
fun widenDismissLabel() = Text("Cancel")

/** The confirming button of adding people, who are then rung. */
@Composable
fun addConfirmLabel() = Text(ADD_AND_RING)

@Composable
fun addDismissLabel() = Text("Cancel")

@Composable
fun peopleDismissLabel() = Text("Close")

@Composable
fun ringLabel() = Text(RING)

@Composable
fun addPeopleLabel() = Text(ADD_PEOPLE)
