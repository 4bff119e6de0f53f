package network.cardinal.client

/** [shown] is the OS's own caller-ID string; [caller] is the contact name
 *  when there is one. */
data class Ring(
  val shown: String,
  val caller: String?,
  val others: List<String>,
  val admins: List<String>,
  val joins: Boolean,
  val reach: Reach,
  val callerPicture: String? = null,
) {
  /** The contact name when there is one, otherwise the OS's string. */
  val heading: String get() = caller ?: shown
}
