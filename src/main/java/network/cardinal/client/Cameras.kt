package network.cardinal.client

/**
 * Tracks which parties the agent asks to see through your camera, and which of those asks
 * you have answered by showing them.
 */
class Cameras {
  private var on: Set<Id> = emptySet()
  private var own = false
  private val taken = mutableSetOf<Id>()

  /** Who is asking to see now, and whether your own camera is on. */
  fun update(now: Set<Id>, ownOn: Boolean = own) {
    // Turning the camera on consents to everyone asking. With it already on, only new askers are
    // added: with on={A}, update({A,B}) adds B.
    if (ownOn) taken += if (own) now - on else now // with the camera already on, only new askers are added
    on = now
    own = ownOn
  }

  /** Your own toggle — flipping it ON consents (you just put the camera on). */
  fun own(ownOn: Boolean) = update(on, ownOn)

  /** What to prompt with: the askers nobody has answered yet. */
  fun asking(): List<Id> = on.filter { it !in taken }
  /** What to show: the answers still standing under the agent's own ask. */
  fun shown(): Set<Id> = on.filterTo(mutableSetOf()) { it in taken }
  /**
   * Answers outlive the ask, so a party that stopped asking shows nothing until it asks again.
   */
  fun shows(party: Id): Boolean = party in taken && party in on
  /** Consent: every asking party's image starts flowing. */
  fun yes() { taken += on }
  /** No: nothing is shown, and the asks stand. */
  fun hide() = taken.clear()

  companion object {
    val THEM = Id.NONE
  }
}
