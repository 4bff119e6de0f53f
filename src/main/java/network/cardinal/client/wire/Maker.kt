package network.cardinal.client.wire

/** Builds the value of the type with [id] from the given values. */
abstract class Maker {
	/**
	 * Desc.make casts the result to its R unchecked, so this must return the type registered for
	 * id.
	 */
	abstract fun make(id: Int, v: Array<Any?>): Typed
}
