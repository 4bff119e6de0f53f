package network.cardinal.client

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import java.io.File

/**
 * The dropdown menu of things you can do to one file or folder: "Open", "Save a copy…",
 * "Save to my files", "Use as picture for…", "Versions…", "Share with…", "Move to…", "Rename" and
 * "Delete", each offered only where it applies.
 */
internal class FileActionsMenu(
  private val app: AppModel,
  private val entry: FileEntry,
  private val context: Context,
  private val at: String,
  private val saveTo: ManagedActivityResultLauncher<String, Uri?>,
  private val acting: MutableState<String?>,
  private val savingAs: MutableState<String?>,
  private val picturing: MutableState<String?>,
  private val versionsOf: MutableState<FileEntry?>,
  private val sharing: MutableState<FileEntry?>,
  private val moving: MutableState<String?>,
  private val renaming: MutableState<FileEntry?>,
  private val deleting: MutableState<FileEntry?>,
) {
  /**
   * Being an extension on ColumnScope, this has to be called inside a menu's column. Every row's
   * click goes through itemClick together with acting.
   */
  @Composable
  fun ColumnScope.Content() {
    // One menu row: the words shown and what picking it does.
    val item: @Composable (String, () -> Unit) -> Unit = { words, then ->
      DropdownMenuItem(
        text = { wordText(words) },
        onClick = remember(then) { { itemClick(then, acting) } },
      )
    }
    // Each handler is remembered, keyed on the values it captures, so it is rebuilt only when one
    // of those changes. The same pattern is used below.
    val onOpen = remember(app, entry) { { openFile(app, entry) } }
    item("Open", onOpen)
    if (!entry.folder) {
      val onSaveCopy = remember(context, app, at, entry, saveTo) {
        { saveCopyTo(context, app, at, entry, saveTo, savingAs) }
      }
      item("Save a copy…", onSaveCopy)
    }
    // Only inside a shared place.
    if (app.place.shared) {
      val onSaveToMyFiles = remember(app, at) { { saveToMyFiles(app, at) } }
      item("Save to my files", onSaveToMyFiles)
    }
    // A picture file can be used directly for a named shared place that has an owner; in a private place that is
    // not a category, the profile is asked for instead. Elsewhere neither is offered.
    if (!entry.folder && isPicture(entry.name)) {
      val place = app.place
      val whose = place.who
      // The owner and the name must both be non-null, and the name appears in the label.
      if (place.shared && whose != null && place.name != null) {
        val onUse = remember(app, whose, at) { { usePicture(app, whose, at) } }
        item("Use as picture for ${place.name}", onUse)
      } else if (!place.shared && !place.category) {
        val onUseFor = remember(at) { { pictureFor(at, picturing) } }
        item("Use as picture for…", onUseFor)
      }
    }
    if (offersVersions(entry, app.place)) {
      val onVersions = remember(entry) { { showVersions(entry, versionsOf) } }
      item("Versions…", onVersions)
    }
    // The last four rows appear for every entry, in every place.
    val onShare = remember(entry) { { shareWith(entry, sharing) } }
    item("Share with…", onShare)
    val onMove = remember(at) { { moveTo(at, moving) } }
    item("Move to…", onMove)
    val onRename = remember(entry) { { renameEntry(entry, renaming) } }
    item("Rename", onRename)
    val onDelete = remember(entry) { { deleteEntry(entry, deleting) } }
    item("Delete", onDelete)
  }
}

/** The words of one menu row. */
@Composable
private fun wordText(words: String) = Text(words)

/** Closes the menu, then does what the row is for. */
private fun itemClick(then: () -> Unit, acting: MutableState<String?>) {
  acting.value = null
  then()
}

/** Into a folder, or out to another app for a file. */
private fun openFile(app: AppModel, entry: FileEntry) {
  app.open(entry)
}

/**
 * Asks where to save a copy, remembering which file it is for; the launcher's answer goes to
 * [AppModel.saveAs]. Where a "save-here" file exists no one is asked: the copy goes to the app's
 * own "saved" folder at once.
 */
private fun saveCopyTo(
  context: Context,
  app: AppModel,
  at: String,
  entry: FileEntry,
  saveTo: ManagedActivityResultLauncher<String, Uri?>,
  savingAs: MutableState<String?>,
) {
  if (File(context.filesDir, "save-here").exists()) {
    app.saveAs(at, entry.name, null)
    return
  }
  savingAs.value = at
  saveTo.launch(entry.name)
}

/** Copies a file from a shared place into your own files. */
private fun saveToMyFiles(app: AppModel, at: String) {
  app.saveToMine(at)
}

/** Makes the picture at [at] the picture of [whose]. */
private fun usePicture(app: AppModel, whose: Id, at: String) {
  app.setPicture(whose, at)
}

/** Asks whose picture the file at [at] should be. */
private fun pictureFor(at: String, picturing: MutableState<String?>) {
  picturing.value = at
}

/** Only files have versions, and a category holds only folders. */
private fun offersVersions(entry: FileEntry, place: Place): Boolean =
  !entry.folder && !entry.category && !place.category

/** Opens the versions of [entry]. */
private fun showVersions(entry: FileEntry, versionsOf: MutableState<FileEntry?>) {
  versionsOf.value = entry
}

/** Asks whom to share [entry] with. */
private fun shareWith(entry: FileEntry, sharing: MutableState<FileEntry?>) {
  sharing.value = entry
}

/** Asks which folder to move the file at [at] into. */
private fun moveTo(at: String, moving: MutableState<String?>) {
  moving.value = at
}

/** Asks for a new name for [entry]. */
private fun renameEntry(entry: FileEntry, renaming: MutableState<FileEntry?>) {
  renaming.value = entry
}

/** Asks whether to delete [entry]. */
private fun deleteEntry(entry: FileEntry, deleting: MutableState<FileEntry?>) {
  deleting.value = entry
}
