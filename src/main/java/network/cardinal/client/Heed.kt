package network.cardinal.client

import network.cardinal.client.wire.Args
import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Ref

// agreeing to, confirming, or confirming a change of someone's recovery
enum class Heed(val button: String) {
    Endorse("Agree…"),
    Confirm("Confirm…"),
    Change("Confirm the change…");

    /**
     * This drops the trailing ellipsis from the button text, so "Confirm the change…" gives
     * "Confirm the change".
     */
    val go: String get() = button.removeSuffix("…")

    // agreeing and confirming ask for words; a change doesn't
    val asksWords: Boolean get() = this != Change

    fun title(name: String): String = when (this) {
        Endorse -> "Agree to $name's recovery"
        Confirm -> "Confirm $name's recovery"
        Change -> "Confirm $name's change of guardians"
    }

    fun done(name: String): String = when (this) {
        Endorse -> "You agreed to $name's recovery."
        Confirm -> "You confirmed $name's recovery."
        Change -> "You confirmed $name's change of guardians."
    }

    // the request sent for this act
    fun ask(who: String, understood: Boolean, fingerprint: String?): Args<*> = when (this) {
        // All three acts send the same target, fingerprint and understood flag. Only the request
        // type differs, and fingerprint may be null.
        Endorse -> Asks.GuardingEndorse(Ref.Typed(who), fingerprint, understood)
        Confirm -> Asks.GuardingConfirm(Ref.Typed(who), fingerprint, understood)
        Change -> Asks.GuardingConfirmChange(Ref.Typed(who), fingerprint, understood)
    }
}
