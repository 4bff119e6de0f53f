package network.cardinal.client.wire

/**
 * A request: its number, how it pages, its reply layout and whether it streams.
 */
class Request<R : Typed> internal constructor(

	@JvmField val n: Long,

	name: String,

	@JvmField val page: Page,

	lists: String,

	onePage: String,

	@JvmField val reply: Desc<R>,

	@JvmField val stream: Boolean,

	layout: String,

	maker: Maker,

	id: Int
) : Desc<Args<R>>(name, layout, maker, id) {
	/** Indexes of this request's `after` and `before` fields. */
	internal val after: Int by lazy { indexOf("after") }
	/**
	 * -1 when this request has no field of that name.
	 */
	internal val before: Int by lazy { indexOf("before") }

	/** Indexes of the reply's `more` and `next` fields. */
	internal val more: Int by lazy { reply.indexOf("more") }
	internal val next: Int by lazy { reply.indexOf("next") }

	/** Reply fields named in the lists string, and request fields named in the one-page string. */
	internal val lists: IntArray by lazy { places(lists) { reply.indexOf(it) } }
	internal val onePage: IntArray by lazy { places(onePage) { indexOf(it) } }

	/**
	 * Empty entries are skipped, so an empty string gives an empty array; an unknown name throws
	 * on first access of the lazy property, naming the request and field.
	 */
	private fun places(names: String, of: (String) -> Int): IntArray =
		names.split(',').filter(String::isNotEmpty).map { l ->
			of(l).let { if (it < 0) throw IllegalArgumentException("$name pages by $l") else it }
		}.toIntArray()
}
