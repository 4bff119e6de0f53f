/*
 * Groups a fingerprint, a list of recovery steps and three boolean flags as one value.
 */
package network.cardinal.client

data class Recovering(
  val fingerprint: String,
  val steps: List<RecoveryStep>,
  val inEffect: Boolean,
  val held: Boolean,
  val lostDevices: Boolean,
)
