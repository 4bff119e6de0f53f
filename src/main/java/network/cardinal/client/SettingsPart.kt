package network.cardinal.client

/** The settings, in the order they read. */
enum class SettingsPart {
    /**
     * The order of these constants is the order the settings read.
     */
    CONVERSATIONS,
    NOTIFICATIONS,
    RECOVERY,
    STORAGE,
    HELPING,
    NETWORK,
    APPLICATIONS,
    ABOUT,
}
