package network.cardinal.client

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/** The settings list, one row for each part. */
@Composable
fun SettingsPage(app: AppModel) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        PageTop(app, stringResource(R.string.settings))
        MyName(app)
        HorizontalDivider()
        // Your devices come back here, as the parts do.
        SettingsRow("Your devices") { app.show(Screen.Devices) }
        // In the order the parts are declared.
        for (part in SettingsPart.entries) SettingsRow(partTitle(part)) { app.show(Screen.Part(part)) }
    }
}

@Composable
private fun SettingsRow(title: String, open: () -> Unit) {
    ListItem(
        headlineContent = { Text(title) },
        modifier = Modifier.clickable(onClick = open),
        trailingContent = { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null) },
    )
}

/** Your own name, as the people you meet are offered it. */
@Composable
private fun MyName(app: AppModel) {
    // Starts again from the name the service last said.
    var typed by remember(app.myName) { mutableStateOf(app.myName ?: "") }
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            value = typed,
            onValueChange = { typed = it },
            modifier = Modifier.weight(1f),
            label = { Text("Your name") },
            singleLine = true,
        )
        TextButton(
            onClick = { app.setMe(typed) },
            enabled = typed.isNotBlank() && typed.trim() != app.myName,
        ) { Text("Save") }
    }
}
