package network.cardinal.client

/** Names as a sentence lists them: "Ann", "Ann and Bo", "Ann, Bo and Cy"; empty for none. */
fun andList(names: List<String>): String = when (names.size) {
    0 -> ""
    1 -> names[0]
    else -> names.dropLast(1).joinToString(", ") + " and " + names.last()
}
