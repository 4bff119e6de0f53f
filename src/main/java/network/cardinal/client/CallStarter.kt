package network.cardinal.client

import network.cardinal.client.wire.Asks

/** Start a call to the person; only a call outside a group says what video is
taken here. */
internal class CallStarter(val person: Person, val model: AppModel) {
  suspend operator fun invoke() {
    val group = person.id.groupRef
    // Video is set only when the person has no group; group calls send null.
    val start = Asks.CallStart(
      person.id.whoRef,
      group,
      formatNames = if (group == null) taking(videoHere) else null,
    )
    model.service.ask(start)
  }
}
