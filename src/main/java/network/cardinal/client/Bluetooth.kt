package network.cardinal.client

import android.Manifest
import android.bluetooth.le.ScanCallback
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import java.util.UUID

val CARDINAL_UUID: UUID = UUID.fromString("9aff7475-3349-47e9-9d08-96d65641b52f")

private const val SEEN_MAX = 300

/** The runtime permissions Bluetooth needs on this OS version. */
fun bluetoothPermissions(): Array<String> = if (Build.VERSION.SDK_INT >= 31)
    /**
     * From API 31 scanning, advertising and connecting each need their own permission. Before
     * that, scanning needs fine location.
     */
    arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT)
else arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

/** Whether every one of [bluetoothPermissions] is granted. */
fun hasBluetoothPermissions(context: Context): Boolean = bluetoothPermissions().all {
    context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
}

/** What a scan says went wrong, in words that are ours and not the phone's. */
fun scanError(code: Int) = when (code) {
    ScanCallback.SCAN_FAILED_ALREADY_STARTED -> "a scan was already running"
    ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED -> "the phone would not register the scan"
    ScanCallback.SCAN_FAILED_INTERNAL_ERROR -> "the phone's Bluetooth failed"
    ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED -> "this phone cannot scan this way"
    ScanCallback.SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES -> "the phone's Bluetooth has no room for another scan"
    // A code not listed here is shown as its number.
    ScanCallback.SCAN_FAILED_SCANNING_TOO_FREQUENTLY -> "the phone scanned too often; it lets it again in a while"
    else -> "error $code"
}
