package network.cardinal.client.wire

/** `DONE` — descriptor of the `done` record, which has no fields. */
@JvmField
val DONE: Desc<Done> = Desc("done", "", Done, 0)
