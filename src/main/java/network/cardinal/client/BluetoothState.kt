package network.cardinal.client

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
