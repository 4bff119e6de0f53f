package network.cardinal.client

import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

/** Settings › Conversations: read markers, and the size of the words in chats. */
@Composable
fun ConversationsPart(app: AppModel) {
    val markers = app.readMarkers
    SwitchRow(
        "Read markers",
        markers == true,
        "People you write to see when you have read what they said, and you see when they have.",
    ) { app.setReadMarkers(it) }
    // Null is the service not saying, which is not the same as off.
    if (markers == null) Faint("Cardinal could not say whether read markers are on.")

    val title = stringResource(R.string.text_size_menu)
    PartHeading(title)
    val fontScale = LocalDensity.current.fontScale
    // Follows the chosen size while dragging, and starts again from it when it changes elsewhere.
    var size by remember(app.chatScale, fontScale) { mutableFloatStateOf(clampText(app.chatScale, fontScale)) }
    Text(textSizeLine(size, fontScale))
    Slider(
        value = size,
        onValueChange = { size = snapText(it, fontScale) },
        onValueChangeFinished = { app.keepChatScale(size) },
        valueRange = SMALLEST_TEXT..largestText(fontScale),
        modifier = Modifier.semantics { contentDescription = title },
    )
}
