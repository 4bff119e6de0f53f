package network.cardinal.client.wire

/** How a request pages. */
enum class Page {
	Whole,

	After,

	Before,
}
