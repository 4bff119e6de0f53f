package network.cardinal.client

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A round picture of someone, [sizeDp] across: their [picture], the path of a picture file on
 * this phone, when it can be read, and otherwise their [initial] on a tinted disc.
 */
@Composable
fun Avatar(initial: String, sizeDp: Int, picture: String?) {
    // Read once per path; a path that cannot be decoded falls back to the initial.
    val image = remember(picture) {
        picture?.let { runCatching { BitmapFactory.decodeFile(it)?.asImageBitmap() }.getOrNull() }
    }
    Box(
        Modifier.size(sizeDp.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primaryContainer),
        contentAlignment = Alignment.Center,
    ) {
        if (image != null) {
            Image(image, null, Modifier.size(sizeDp.dp), contentScale = ContentScale.Crop)
        } else {
            // The letter is about two fifths of the disc.
            Text(initial, color = MaterialTheme.colorScheme.onPrimaryContainer, fontSize = (sizeDp * 0.4).sp)
        }
    }
}
