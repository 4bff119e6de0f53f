package network.cardinal.client

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** One part of the settings. */
@Composable
fun PartPage(app: AppModel, part: SettingsPart) {
    Column(Modifier.fillMaxSize()) {
        PageTop(app, partTitle(part))
        when (part) {
            // These two lay themselves out below the title.
            SettingsPart.RECOVERY -> RecoveryPart(app)
            SettingsPart.HELPING -> HelpingPart(app)
            else -> Column(Modifier.verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
                when (part) {
                    SettingsPart.CONVERSATIONS -> ConversationsPart(app)
                    SettingsPart.NOTIFICATIONS -> NotificationsPart(app)
                    SettingsPart.STORAGE -> StoragePart(app)
                    SettingsPart.NETWORK -> NetworkPart(app)
                    SettingsPart.APPLICATIONS -> ApplicationsPart(app)
                    else -> AboutPart(app)
                }
            }
        }
    }
}

/** The name a part goes by, in the list and above it. */
fun partTitle(part: SettingsPart): String = when (part) {
    SettingsPart.CONVERSATIONS -> "Conversations"
    SettingsPart.NOTIFICATIONS -> "Notifications"
    SettingsPart.RECOVERY -> "Recovery"
    SettingsPart.STORAGE -> "Storage"
    SettingsPart.HELPING -> "Helping"
    SettingsPart.NETWORK -> "Network"
    SettingsPart.APPLICATIONS -> "Applications"
    SettingsPart.ABOUT -> "About"
}
