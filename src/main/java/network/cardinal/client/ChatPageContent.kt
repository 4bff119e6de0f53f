/*
 * Builds the message composer for one conversation and wires its actions to Compose state shared
 * with the caller. Clearing drops the reply and edit targets, and reloads the draft from
 * app.draftOf(id) when an edit is being cancelled. Sending hands the trimmed draft, with the
 * current reply and edit ids, to app.send. It then empties the draft both locally and through
 * app.keepDraft, and resets both ids. The attach action only sets the adding flag, which the
 * ChatPageMenu built here reads to open.
 */
package network.cardinal.client

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

/**
 * The MutableState holders belong to the caller, so every write here is seen wherever those
 * holders are read.
 */
class ChatPageContent(
    private val app: AppModel,
    private val person: Person,
    private val setDraft: (String) -> Unit,
    private val replying: Message?,
    private val editing: Message?,
    private val field: FocusRequester,
    private val editingId: MutableState<Id?>,
    private val draft: MutableState<String>,
    private val id: ConversationId,
    private val replyingId: MutableState<Id?>,
    private val adding: MutableState<Boolean>,
    private val context: Context,
    private val canTakePhoto: Boolean,
    private val cameraYes: ManagedActivityResultLauncher<String, Boolean>,
    private val takePhoto: () -> Unit,
    private val pickMedia: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val pick: ManagedActivityResultLauncher<String, Uri?>,
) {
    @Composable
    operator fun invoke() {
        // Keyed on the holder objects rather than their values, so the lambda survives
        // recomposition but still reads each .value at click time.
        val onClear = remember(editingId, draft, app, id, replyingId) {
            {
                // Clearing a reply leaves the typed text alone; only leaving edit mode replaces it
                // with the kept draft.
                if (editingId.value != null) {
                    draft.value = app.draftOf(id)
                }
                replyingId.value = null
                editingId.value = null
            }
        }
        // send must read the draft and ids before they are reset below. Resetting first would send
        // an empty text with null ids. A draft of "  hi " is sent as "hi".
        val onSend = remember(app, id, draft, replyingId, editingId) {
            {
                app.send(
                    id,
                    draft.value.trim(),
                    replyingId.value,
                    editingId.value
                )
                draft.value = ""
                // Clears the copy kept by the model as well as the local one.
                app.keepDraft(id, "")
                replyingId.value = null
                editingId.value = null
            }
        }
        // Only opens the menu; its items and its dismiss close it by setting the same flag back to
        // false.
        val onAdd = remember { { adding.value = true } }
        Composer(
            app = app,
            person = person,
            draft = draft.value,
            setDraft = setDraft,
            replying = replying,
            editing = editing,
            field = field,
            onClearReplyOr = onClear,
            onSend = onSend,
            onAdd = onAdd,
            menu = {
                ChatPageMenu(
                    adding,
                    context,
                    canTakePhoto,
                    cameraYes,
                    takePhoto,
                    app,
                    pickMedia,
                    pick
                ).invoke()
            },
        )
    }
}
