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
    val Lambda6: @Composable () -> Unit = { Icon(Icons.Filled.PhotoCamera, contentDescription = null) }

    /** The photo picker item's words. */
    val Lambda7: @Composable () -> Unit = { Text("Photos and videos") }

    val Lambda8: @Composable () -> Unit = { Icon(Icons.Filled.PhotoLibrary, contentDescription = null) }

    /** The file picker item's words. */
    val Lambda9: @Composable () -> Unit = { Text("File") }

    val Lambda10: @Composable () -> Unit = { Icon(Icons.Filled.AttachFile, contentDescription = null) }
}
