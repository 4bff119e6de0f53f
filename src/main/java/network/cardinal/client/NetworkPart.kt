package network.cardinal.client

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/** The Bluetooth modes: what the service is told, and what the choice reads. */
private val BLUETOOTH_MODES = listOf(
    "off" to "Off",
    "open" to "While Cardinal is open",
    "always" to "Always",
)

/** Settings › Network: this network, routers, and Bluetooth. */
@Composable
fun NetworkPart(app: AppModel) {
    val network = app.network
    PartHeading("This network")
    Text(network.line)
    if (network.known && network.ask) {
        Text("Is this network yours?")
        Row {
            TextButton(onClick = { app.answerNetwork(true) }) { Text("It is mine") }
            TextButton(onClick = { app.answerNetwork(false) }) { Text("It is not mine") }
        }
    }
    TextButton(onClick = { app.putNetworkAside() }) { Text("Put this network aside") }
    app.networkPutAside?.let { Faint("Put aside: $it") }

    app.routers?.let { r ->
        PartHeading("Routers")
        SwitchRow("Use routers on all your devices", r.everywhere) { app.setRouters(it, thisDevice = false) }
        SwitchRow("Use routers on this device", r.on) { app.setRouters(it, thisDevice = true) }
    }

    PartHeading("Bluetooth")
    val context = LocalContext.current
    // The bridge hears of a change in what it may use.
    val ask = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        BluetoothBridge.running?.permissionsChanged()
    }
    val bluetooth = app.bluetooth
    for ((mode, words) in BLUETOOTH_MODES) {
        ChoiceRow(words, bluetooth.mode == mode) {
            // Finding people nearby needs the phone's leave first.
            if (mode != "off" && !hasBluetoothPermissions(context)) ask.launch(bluetoothPermissions())
            app.setBluetooth(mode)
        }
    }
    bluetooth.line?.let { Text(it) }
}
