package network.cardinal.client

/** What the user should see. */
sealed interface Notice {
    /**
     * Only Show carries lines and an alert flag; Cancel and Leave carry nothing.
     */
    data class Show(val lines: List<Said>, val alert: Boolean) : Notice
    data object Cancel : Notice
    data object Leave : Notice
}
