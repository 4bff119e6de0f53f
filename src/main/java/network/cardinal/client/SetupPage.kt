package network.cardinal.client

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

/** The first run: setting up a new person, joining a device or recovering. */
@Composable
fun SetupPage(app: AppModel) {
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineMedium)
        when (val step = app.setup) {
            SetupStep.Start -> StartStep(app)
            is SetupStep.Words -> WordsStep(app, step)
            is SetupStep.Check -> CheckStep(app, step)
            is SetupStep.NameDevice -> NameDeviceStep(app, step)
            is SetupStep.Pairing -> PairingStep(step)
            SetupStep.Recover -> RecoverStep(app)
            is SetupStep.Reading -> ReadingStep(app, step.now)
            is SetupStep.NewWords -> NewWordsStep(app, step.back)
            is SetupStep.PairAgain -> PairAgainStep(app, step.back)
        }
    }
}

/** The three ways in: a new person, another device of someone already here, or a recovery. */
@Composable
private fun StartStep(app: AppModel) {
    Text("Cardinal keeps your conversations on your own devices, and reaches the people you know directly.")
    Button(onClick = { app.beginSetup() }, Modifier.fillMaxWidth()) { Text("I am new to Cardinal") }
    OutlinedButton(onClick = { app.nameThisDevice() }, Modifier.fillMaxWidth()) {
        Text("I use Cardinal on another device")
    }
    TextButton(onClick = { app.lostDevices() }, Modifier.fillMaxWidth()) { Text(LOST) }
}

/** The new words, to write down before going on. */
@Composable
private fun WordsStep(app: AppModel, step: SetupStep.Words) {
    Text("Write down these ${step.words.size} words, in order, and keep them safe. They are the only way back in if you lose this phone.")
    step.words.forEachIndexed { i, word ->
        Text("${i + 1}. $word", fontFamily = FontFamily.Monospace)
    }
    Button(onClick = { app.wordsWritten(step.ask) }, Modifier.fillMaxWidth()) { Text("I wrote them down") }
    TextButton(onClick = { app.backToStart() }) { Text("Back") }
}

/** Two of the words, asked back, and the name to be known by. */
@Composable
private fun CheckStep(app: AppModel, step: SetupStep.Check) {
    var name by remember(step) { mutableStateOf("") }
    var first by remember(step) { mutableStateOf("") }
    var second by remember(step) { mutableStateOf("") }
    Text("Check that you wrote them down: type two of the words, and the name your contacts see.")
    OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text("Your name") }, singleLine = true)
    OutlinedTextField(
        first, { first = it }, Modifier.fillMaxWidth(),
        label = { Text("Word ${step.ask.getOrElse(0) { 0 } + 1}") }, singleLine = true,
    )
    OutlinedTextField(
        second, { second = it }, Modifier.fillMaxWidth(),
        label = { Text("Word ${step.ask.getOrElse(1) { 1 } + 1}") }, singleLine = true,
    )
    Button(
        onClick = { app.finishSetup(name, first.trim(), second.trim()) },
        Modifier.fillMaxWidth(),
        enabled = app.pending != SETUP && name.isNotBlank() && first.isNotBlank() && second.isNotBlank(),
    ) { Text("Finish") }
    TextButton(onClick = { app.backToStart() }) { Text("Back") }
}

/** The name this phone goes by among the person's devices, before its code is shown. */
@Composable
private fun NameDeviceStep(app: AppModel, step: SetupStep.NameDevice) {
    var device by remember(step) { mutableStateOf(step.offered) }
    Text("Join your other device: this phone shows a code to type there.")
    OutlinedTextField(device, { device = it }, Modifier.fillMaxWidth(), label = { Text("This phone's name") }, singleLine = true)
    Button(onClick = { app.joinDevices(device) }, Modifier.fillMaxWidth()) { Text("Show the code") }
    TextButton(onClick = { app.backToStart() }) { Text("Back") }
}

/** The code to type on the other device, and how the joining goes. */
@Composable
private fun PairingStep(step: SetupStep.Pairing) {
    Text(step.code, style = MaterialTheme.typography.displaySmall, fontFamily = FontFamily.Monospace)
    step.said?.let { Text(it) }
}
