package network.cardinal.client

import network.cardinal.client.wire.Asks

private class GuardianRecovery(val model: AppModel, val code: String) {
  /** Start recovery with the given code. */
  suspend operator fun invoke() {
    // Whitespace at either end of the code is dropped before sending.
    model.service.ask(Asks.RecoverStart(code.trim()))
  }
}

/** Hands the recovery to the guardian whose invitation [code] is. */
suspend fun AppModel.guardianRecovery(code: String) = GuardianRecovery(this, code)()
