package network.cardinal.client.wire

/**
 * A value with no fields; [ONE] is its only instance.
 */
class Done private constructor() : Typed(DONE) {
	override fun wireValues(): Array<Any?> = emptyArray()

	companion object : Maker() {
		val ONE: Done by lazy { Done() }
		// Ignores id and values and always returns the single ONE.
		override fun make(id: Int, v: Array<Any?>): Typed = ONE
	}
}
