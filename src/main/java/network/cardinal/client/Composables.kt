package network.cardinal.client

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** The words and icons of the attachment menu's items, made once. */
object Composables {
    /** The camera item's words. */
    val Take: @Composable () -> Unit = { Text("Take a photo") }

    /** The camera item's icon. */
    val TakeIcon: @Composable () -> Unit = { Icon(Icons.Filled.PhotoCamera, contentDescription = null) }

    /** The photo picker item's words. */
    val Media: @Composable () -> Unit = { Text("Photos and videos") }

    val MediaIcon: @Composable () -> Unit = { Icon(Icons.Filled.PhotoLibrary, contentDescription = null) }

    /** The file picker item's words. */
    val PickFile: @Composable () -> Unit = { Text("File") }

    val PickFileIcon: @Composable () -> Unit = { Icon(Icons.Filled.AttachFile, contentDescription = null) }
}
