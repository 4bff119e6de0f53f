package network.cardinal.client

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

/**
 * This phone's own picture, [width] pixels wide at the picture's own shape. With a [reticle], the
 * centred part that every watcher sees is outlined on it.
 */
@Composable
fun SelfView(picture: ImageBitmap, reticle: Crop?, modifier: Modifier, width: Double) {
    val density = LocalDensity.current
    val w = with(density) { width.toFloat().toDp() }
    // The height follows the picture's shape; a picture with no height counts as one pixel.
    val h = w * (picture.height.toFloat() / picture.width.coerceAtLeast(1))
    val shape = RoundedCornerShape(8.dp)
    Box(modifier.size(w, h).clip(shape).border(1.dp, Color(0x80FFFFFF), shape)) {
        Image(picture, "Your camera", Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        if (reticle != null) {
            Canvas(Modifier.fillMaxSize()) {
                val rw = size.width * reticle.width.toFloat()
                val rh = size.height * reticle.height.toFloat()
                drawRect(
                    Color.White,
                    topLeft = Offset((size.width - rw) / 2, (size.height - rh) / 2),
                    size = Size(rw, rh),
                    style = Stroke(width = 1.dp.toPx()),
                )
            }
        }
    }
}
