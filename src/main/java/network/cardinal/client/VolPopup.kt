package network.cardinal.client

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/**
 * A volume button: [icon] opens or closes ([onToggle]) a popup titled [title] with a slider at
 * [level], which reports moves to [onLevel]. The slider works only while there is someone the
 * volume is [who]'s; [onDismiss] closes the popup from outside.
 */
@Composable
fun VolPopup(
    who: ConversationId?,
    show: Boolean,
    icon: ImageVector,
    title: String,
    onDismiss: () -> Unit,
    onToggle: () -> Unit,
    level: Float,
    onLevel: (Float) -> Unit,
) {
    Box {
        IconButton(onClick = onToggle) { Icon(icon, title) }
        DropdownMenu(expanded = show, onDismissRequest = onDismiss) {
            Column(Modifier.padding(horizontal = 16.dp).width(200.dp)) {
                Text(title, style = MaterialTheme.typography.labelLarge)
                Slider(value = level, onValueChange = onLevel, enabled = who != null)
            }
        }
    }
}
