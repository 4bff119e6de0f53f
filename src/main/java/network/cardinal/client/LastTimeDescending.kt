package network.cardinal.client

/** Latest first; a missing time counts as 0. */
class LastTimeDescending : Comparator<Person> {
    /**
     * The arguments are swapped for descending order; e.g. times 5 and null put 5 first.
     */
    override fun compare(a: Person, b: Person): Int = compareValues(b.lastTime ?: 0L, a.lastTime ?: 0L)
}
