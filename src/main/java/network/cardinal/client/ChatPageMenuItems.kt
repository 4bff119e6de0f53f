/*
 * Builds the attach menu entries: a photo entry shown only when canTakePhoto is true, a media
 * picker and a general file picker. Each entry first sets the shared adding flag to false, closing
 * the menu, then starts its action. The photo entry launches the camera permission request when
 * needsCameraYes is true, and otherwise calls takePhoto. Both picker entries pass the file's
 * trimmed text to app.addFile instead of launching when a file named pick exists in the app's
 * files directory.
 */
package network.cardinal.client

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.core.content.ContextCompat
import java.io.File

class ChatPageMenuItems(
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
    fun invoke(scope: ColumnScope) {
        // When this file exists, its contents name the file to add instead of opening a picker.
        val named = File(context.filesDir, "pick")
        // When false, the menu has only the two picker entries.
        if (canTakePhoto) {
            val onTakePhoto = remember(context, cameraYes, takePhoto) {
                {
                    adding.value = false
                    // In this branch only the permission request is launched; no photo is taken
                    // here.
                    if (needsCameraYes(context)) {
                        cameraYes.launch(Manifest.permission.CAMERA)
                    } else {
                        takePhoto()
                    }
                }
            }
            DropdownMenuItem(
                text = Composables.Take,
                onClick = onTakePhoto,
                leadingIcon = Composables.TakeIcon,
            )
        }
        val onPickMedia = remember(named, app, pickMedia) {
            {
                adding.value = false
                // Checked at click time, so creating or deleting the file takes effect on the next
                // click. trim drops a trailing newline: "a.jpg\n" becomes "a.jpg".
                if (named.exists()) {
                    app.addFile(named.readText().trim())
                } else {
                    // ImageAndVideo limits the system picker to images and videos; the chosen Uri,
                    // or null, goes to pickMedia's result callback.
                    pickMedia.launch(
                        PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo)
                    )
                }
            }
        }
        DropdownMenuItem(
            text = Composables.Media,
            onClick = onPickMedia,
            leadingIcon = Composables.MediaIcon,
        )
        val onPick = remember(named, app, pick) {
            {
                adding.value = false
                if (named.exists()) {
                    app.addFile(named.readText().trim())
                } else {
                    pick.launch("*/*")
                }
            }
        }
        DropdownMenuItem(
            text = Composables.PickFile,
            onClick = onPick,
            leadingIcon = Composables.PickFileIcon,
        )
    }
}

/** Whether the camera permission must still be asked for before a photo is taken. */
fun needsCameraYes(context: Context): Boolean =
    ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
