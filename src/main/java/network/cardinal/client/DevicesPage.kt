/*
 * Shows the person's devices, the copies they hold and, when app.mine is set, a guardians section,
 * all read from AppModel on each composition. Two local states, renaming and adding, open the
 * rename and add dialogs. The first entry of app.newDevices opens the always-on dialog. The rename
 * and add dialogs call their onDone before the AppModel method that does the work. The always-on
 * dialog has no state here: it answers through app.shareNewDevice and stays up while that device
 * is first in app.newDevices.
 */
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
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** This person's devices and the copies they hold, with a way to rename one and to add another. */
@Composable
fun DevicesPage(app: AppModel) {
    // The device whose rename dialog is open; null while none is.
    var renaming by remember { mutableStateOf<Device?>(null) }
    // True while the add-device dialog is open.
    var adding by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { app.back() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
            }
            Column(Modifier.weight(1f)) {
                Text("Devices", style = MaterialTheme.typography.titleLarge)
                // The subtitle appears only when the name is known.
                app.myName?.let {
                    Text("The devices of $it", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
        // Tapping the note clears it.
        app.note?.let { Text(it, Modifier.padding(horizontal = 16.dp, vertical = 4.dp).clickable { app.clearNote() }) }
        app.devices.forEach { d ->
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(d.name.ifEmpty { "A device with no name" })
                    // Only parts that are present join with " · ". An online device with note
                    // "Phone", unreadable null and current software gives "Online · Phone"; an
                    // empty note is dropped through ifEmpty.
                    val line = listOfNotNull(
                        if (d.online) "Online" else "Offline",
                        d.note.ifEmpty { null },
                        d.unreadable,
                        if (d.oldSoftware) "Runs an old version of Cardinal" else null,
                    ).joinToString(" · ")
                    Text(line, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                TextButton(onClick = { renaming = d }) { Text("Rename ${d.name}") }
            }
        }
        TextButton(onClick = { adding = true }, Modifier.padding(horizontal = 8.dp)) { Text("Add a device") }
        HorizontalDivider(Modifier.padding(vertical = 8.dp))
        Text("Copies", Modifier.padding(horizontal = 16.dp), style = MaterialTheme.typography.titleMedium)
        // copies is a single block of text; each non-empty line becomes its own row, so blank
        // lines vanish.
        app.copies.lines().filter { it.isNotEmpty() }.forEach { Text(it, Modifier.padding(horizontal = 16.dp, vertical = 2.dp)) }
        // The divider and the Guardians heading come only with app.mine, so without it the page
        // ends at the copies.
        app.mine?.let { mine ->
            HorizontalDivider(Modifier.padding(vertical = 8.dp))
            Text("Guardians", Modifier.padding(horizontal = 16.dp), style = MaterialTheme.typography.titleMedium)
            Text(mine.text, Modifier.padding(horizontal = 16.dp, vertical = 2.dp))
            mine.full.forEach { Text(it, Modifier.padding(horizontal = 16.dp, vertical = 2.dp)) }
        }
    }
    // The dialogs sit outside the scrolling column. Closing the rename dialog sets renaming back
    // to null, which removes it.
    renaming?.let { d -> RenameDeviceDialog(app, d) { renaming = null } }
    if (adding) AddDeviceDialog(app) { adding = false }
    // Only the front device of app.newDevices is asked about; a second one waits until the first
    // leaves the front.
    app.newDevices.firstOrNull()?.let { NewAlwaysOnDialog(app, it) }
}

/** Asks for the device's new name. */
@Composable
private fun RenameDeviceDialog(app: AppModel, d: Device, onDone: () -> Unit) {
    // Starts from the current name and is remembered without a key, so the typing survives
    // recomposition while the dialog stays up.
    var typed by remember { mutableStateOf(d.name) }
    // Rename closes the dialog first, then sends the device's key with the typed text as it
    // stands.
    AlertDialog(
        onDismissRequest = onDone,
        title = { Text("Rename ${d.name}") },
        text = { OutlinedTextField(typed, { typed = it }, label = { Text("Device name") }, singleLine = true) },
        confirmButton = { TextButton(onClick = { onDone(); app.renameDevice(d.key, typed) }) { Text("Rename") } },
        dismissButton = { TextButton(onClick = onDone) { Text("Cancel") } },
    )
}

/** Asks for the code the new device shows, and whether it may manage the others. */
@Composable
private fun AddDeviceDialog(app: AppModel, onDone: () -> Unit) {
    // Both fields start fresh each time the dialog enters composition.
    var code by remember { mutableStateOf("") }
    // Off by default, so a new device manages the others only when this is switched on.
    var admin by remember { mutableStateOf(false) }
    // Add stays disabled until the code has a non-whitespace character. Once tapped, it closes the
    // dialog and passes the code and the switch to addDevice.
    AlertDialog(
        onDismissRequest = onDone,
        title = { Text("Add a device") },
        text = {
            Column {
                Text("On the new device, choose to join your other devices; it shows a code. Type it here.")
                OutlinedTextField(code, { code = it }, label = { Text("Code") }, singleLine = true)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Switch(admin, { admin = it })
                    Text("It can manage your other devices", Modifier.padding(start = 8.dp))
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { onDone(); app.addDevice(code, admin) }, enabled = code.isNotBlank()) { Text("Add") }
        },
        dismissButton = { TextButton(onClick = onDone) { Text("Cancel") } },
    )
}

/** A new always-on device: in which groups it lends its reach. */
@Composable
private fun NewAlwaysOnDialog(app: AppModel, device: AlwaysOn) {
    // Only people marked isGroup are offered.
    val groups = app.people.filter { it.isGroup }
    // Ticks are keyed by group name and start empty again for a different device. A group absent
    // from the map counts as unticked.
    val picked = remember(device) { mutableStateMapOf<String, Boolean>() }
    // Dismissing answers with no groups, and there is no cancel button. Done pairs every offered
    // group with its tick: for groups A and B with only B ticked, it sends [(A, false), (B,
    // true)].
    AlertDialog(
        onDismissRequest = { app.shareNewDevice(device, emptyList()) },
        title = { Text("${device.name} is always on") },
        text = {
            Column {
                Text("It can keep your groups reachable while your other devices are off. Choose the groups it helps.")
                groups.forEach { g ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Reading with == true turns a missing entry into an unticked box.
                        Checkbox(picked[g.name] == true, { picked[g.name] = it })
                        Text(g.name)
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { app.shareNewDevice(device, groups.map { it to (picked[it.name] == true) }) }) { Text("Done") }
        },
    )
}
