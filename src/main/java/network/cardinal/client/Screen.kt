package network.cardinal.client

/** The app's navigation routes. */
sealed interface Screen {
    /** Adding a conversation, optionally by invite. */
    data class Add(val invite: Boolean = false) : Screen

    /** A conversation, by id. */
    data class Chat(val id: ConversationId) : Screen

    /** A conversation's connection details. */
    data class Connection(val id: ConversationId) : Screen

    /** A conversation's details. */
    data class About(val id: ConversationId) : Screen

    /** The settings list. */
    data object Settings : Screen

    /** The people list. */
    data object People : Screen

    /** The devices screen. */
    data object Devices : Screen

    /** The files screen. */
    data object Files : Screen

    /** One settings section. */
    data class Part(val part: SettingsPart) : Screen
}
