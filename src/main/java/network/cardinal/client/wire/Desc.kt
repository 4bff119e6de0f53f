package network.cardinal.client.wire

/** A named layout of fields, with a maker for its values. */
open class Desc<R : Typed> internal constructor(@JvmField val name: String, private val layout: String, private val maker: Maker, private val id: Int) {
	/**
	 * Layout is '|'-separated entries "n:name:type"; a '?' right after the second colon marks the
	 * field optional and is skipped before the type.
	 */
	val fields: Array<F> by lazy {
		if (layout.isEmpty()) emptyArray()
		else layout.split('|').map { f ->
			val a = f.indexOf(':')
			val b = f.indexOf(':', a + 1)
			val opt = f[b + 1] == '?'
			val n = f.substring(0, a).toInt()
			val name = f.substring(a + 1, b)
			F(n, name, Ty.of(f, if (opt) b + 2 else b + 1), opt)
		}.toTypedArray()
	}

	/** Field number to its index plus one, 0 if absent. */
	private val places: IntArray by lazy {
		val p = IntArray((fields.maxOfOrNull { it.n } ?: 0) + 1)
		fields.forEachIndexed { i, f -> p[f.n] = i + 1 }
		p
	}

	/**
	 * Field numbers past the largest one, or with no field, give -1.
	 */
	internal fun place(key: Long): Int = if (key < places.size) places[key.toInt()] - 1 else -1

	fun indexOf(name: String): Int = fields.indexOfFirst { it.name == name }

	/** Builds an R from the given values. */
	fun make(v: Array<Any?>): R {
		@Suppress("UNCHECKED_CAST")
		return maker.make(id, v) as R
	}
}
