package network.cardinal.client

import network.cardinal.client.wire.Records

/** What the screen says about Bluetooth, worked out in one place. */
data class BluetoothState(
    /** What the owner asked for. */
    val mode: String = "off",
    /** Whether the adapter actually runs right now. */
    val on: Boolean = false,
    val available: Boolean? = null,
    val whyNot: String? = null,
    val error: String? = null,
    /** Whether this phone's Bluetooth is too old to find people nearby. */
    val tooOld: Boolean = false,
) {
    /** Whether finding people nearby was asked for and this phone can do it. */
    val nearby: Boolean get() = mode != "off" && !tooOld

    /** Whether the "always" mode was asked for and this phone can do it. */
    val closedToo: Boolean get() = mode == "always" && !tooOld

    /** What the owner needs to know, said once; null when there is nothing to say. */
    val line: String? get() = when {
        // The order decides which single message wins. A phone that is too old overrides
        // everything, and whyNot shows even with mode off.
        tooOld ->
            "This phone's Bluetooth is too old for Cardinal to find people nearby. Wi-Fi and the internet still work."
        whyNot != null ->
            "Bluetooth can't be used now. ${whyNot.sentence()}"
        // When nearby was not asked for, errors and the running state stay silent.
        !nearby -> null
        error != null ->
            "Bluetooth stopped. ${error.sentence()} It is tried again by itself."
        on ->
            "On now: your devices and the people you trust are found when they are in range."
        else -> null
    }
}

/** Said as a sentence: a capital first, a full stop last. */
internal fun String.sentence(): String {
    val s = trim()
    if (s.isEmpty()) return s
    val tidy = s[0].uppercase() + s.substring(1)
    return if (tidy.endsWith('.')) tidy else "$tidy."
}

/** The state the service reports when asked about Bluetooth. */
fun bluetoothFrom(r: Records.Replies.Bluetooth): BluetoothState =
    BluetoothState(r.mode, r.on, r.available, r.whyNot, r.error, r.tooOld == true)

/** The state the service's status carries. */
fun bluetoothFrom(r: Records.Bluetooth): BluetoothState =
    BluetoothState(r.mode, r.on, r.available, r.whyNot, r.error, r.tooOld == true)

/** The same, called on the reply. */
@JvmName("bluetoothFromReply")
fun Records.Replies.Bluetooth.bluetoothFrom(): BluetoothState = bluetoothFrom(this)

/**
 * The state with the bridge's [trouble] folded in: when the bridge on this phone cannot work
 * with the service, that is why Bluetooth can't be used, whatever the service last said.
 */
fun bridged(state: BluetoothState, trouble: String?): BluetoothState =
    if (trouble == null) state else state.copy(whyNot = trouble)

/** The same, called on the state. */
@JvmName("bridgedState")
fun BluetoothState.bridged(trouble: String?): BluetoothState = bridged(this, trouble)
