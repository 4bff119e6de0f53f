package network.cardinal.client

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** How long old versions are kept: what the service is told, and what the choice reads. */
private val KEEP_CHOICES = listOf(
    "all" to "Keep every old version",
    "month" to "Keep old versions for a month",
    "none" to "Keep no old versions",
)

/** Settings › Storage: how much history is kept, emptying it, and what each space takes. */
@Composable
fun StoragePart(app: AppModel) {
    PartHeading("History")
    Faint("Old versions of messages and files, kept so a change can be looked back on.")
    for ((keep, words) in KEEP_CHOICES) ChoiceRow(words, app.keepOld == keep) { app.keepHistory(keep) }
    // A setting this app has no words for is still said.
    app.keepOld?.takeIf { k -> KEEP_CHOICES.none { it.first == k } }?.let { Text("Kept now: $it") }
    TextButton(onClick = { app.emptyHistory(null) }) { Text("Empty all history") }
    app.emptied?.let { Text(it) }

    PartHeading("Space used")
    val usage = app.usage
    when {
        usage == null -> Text("Cardinal could not count the space used.")
        usage.isEmpty() -> Faint("Nothing is kept yet.")
        else -> for (u in usage) SpaceRow(app, u)
    }
}

@Composable
private fun SpaceRow(app: AppModel, u: SpaceUsage) {
    Column(Modifier.padding(vertical = 4.dp)) {
        Text(u.name)
        Faint("${sizeWord(u.live)} now · ${sizeWord(u.history)} history · ${sizeWord(u.log)} log")
        if (u.history > 0) {
            TextButton(onClick = { app.emptyHistory(u.space) }) { Text("Empty the history of ${u.name}") }
        }
    }
}
