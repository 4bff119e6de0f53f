package network.cardinal.client

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// The first-run steps of a recovery by your guardians (SetupStep Recover, Reading, NewWords and PairAgain).

/** Starting a recovery with a guardian's recovery invitation. */
@Composable
fun RecoverStep(app: AppModel) {
    var code by remember { mutableStateOf("") }
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(LOST, style = MaterialTheme.typography.titleLarge)
        Text(ASK_FOR_INVITATION)
        OutlinedTextField(
            value = code,
            onValueChange = { code = it },
            label = { Text("Recovery invitation") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        if (app.recoverSaid.isNotEmpty()) Text(app.recoverSaid, color = MaterialTheme.colorScheme.error)
        Button(onClick = { app.startRecovery(code) }, enabled = code.isNotBlank()) { Text("Start the recovery") }
        OutlinedButton(onClick = { app.startRecovery(null) }) { Text("For a guardian here with you") }
        TextButton(onClick = { app.recoverBack() }) { Text("Back") }
    }
    app.shownInvitation?.let { ShownInvitationDialog(it) { app.shownInvitation = null } }
}

/** A recovery under way: its steps, and finishing it once it is in effect. */
@Composable
fun ReadingStep(app: AppModel, now: Recovering) {
    var lostWhen by remember { mutableStateOf(0) }
    var withoutAccount by remember { mutableStateOf(false) }
    var another by remember { mutableStateOf("") }
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Your guardians are helping", style = MaterialTheme.typography.titleLarge)
        if (now.fingerprint.isNotEmpty()) {
            Text("Read these five words to each guardian, yourself:")
            SelectionContainer { Text(now.fingerprint, style = MaterialTheme.typography.titleMedium) }
        }
        for (s in now.steps) Text((if (s.done) "✓ " else "· ") + s.words)
        if (now.inEffect) {
            Text("When did you lose your devices?", fontWeight = FontWeight.Bold)
            Text(LOST_HOW)
            LOST_WHEN.forEachIndexed { i, said -> Check(said, lostWhen == i) { if (it) lostWhen = i } }
            if (!now.held) {
                Text(NO_ACCOUNT_YET)
                Check("Go on without my account", withoutAccount) { withoutAccount = it }
            }
            Button(
                onClick = { app.finishRecovery(lostWhen, withoutAccount) },
                enabled = !app.finishing && (now.held || withoutAccount),
            ) { Text("Finish the recovery") }
        } else {
            Text(ANOTHER_HOW)
            OutlinedTextField(
                value = another,
                onValueChange = { another = it },
                label = { Text("Another guardian's invitation") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedButton(onClick = { app.anotherGuardian(another); another = "" }, enabled = another.isNotBlank()) {
                Text("Add this guardian")
            }
            OutlinedButton(onClick = { app.inviteHere() }) { Text("For a guardian here with you") }
        }
        if (app.finishSaid.isNotEmpty()) Text(app.finishSaid)
        TextButton(onClick = { app.recoverBack() }) { Text("Back to the start") }
    }
    app.shownInvitation?.let { ShownInvitationDialog(it) { app.shownInvitation = null } }
}

/** The new words, shown once. */
@Composable
fun NewWordsStep(app: AppModel, back: Back) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Your new words", style = MaterialTheme.typography.titleLarge)
        Text(NEW_WORDS_SAY)
        SelectionContainer {
            Text(back.words.mapIndexed { i, w -> "${i + 1}. $w" }.joinToString("\n"), style = MaterialTheme.typography.bodyLarge)
        }
        Button(onClick = { app.newWordsWritten(back) }) { Text("I wrote them down") }
    }
}

/** The devices to pair again, and what was set aside. */
@Composable
fun PairAgainStep(app: AppModel, back: Back) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Pair your devices again", style = MaterialTheme.typography.titleLarge)
        Text(PAIR_AGAIN_HOW)
        back.pairAgain.forEach { Text(it.name) }
        back.setAside.forEach { Text(it) }
        Button(onClick = { app.backToStart() }) { Text("Done") }
    }
}
