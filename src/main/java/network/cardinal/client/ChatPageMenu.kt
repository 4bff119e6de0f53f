/*
 * Shows the attach dropdown, whose visibility is the shared adding flag: open while it is true,
 * and set to false on dismiss. Its entries come from ChatPageMenuItems, which gets the same
 * arguments as this class.
 */
package network.cardinal.client

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class ChatPageMenu(
    private val adding: MutableState<Boolean>,
    private val context: Context,
    private val canTakePhoto: Boolean,
    private val cameraYes: ManagedActivityResultLauncher<String, Boolean>,
    private val takePhoto: () -> Unit,
    private val app: AppModel,
    private val pickMedia: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val pick: ManagedActivityResultLauncher<String, Uri?>,
) {
    @Composable
    operator fun invoke() {
        // invoke(this) hands over DropdownMenu's ColumnScope receiver, because ChatPageMenuItems
        // takes the scope as a plain parameter.
        DropdownMenu(
            expanded = adding.value,
            onDismissRequest = remember { { adding.value = false } },
            content = {
                ChatPageMenuItems(
                    adding,
                    context,
                    canTakePhoto,
                    cameraYes,
                    takePhoto,
                    app,
                    pickMedia,
                    pick
                ).invoke(this)
            },
        )
    }
}
