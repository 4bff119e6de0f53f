package network.cardinal.client

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/** [text] as a QR code: dark cells on white, with its quiet border, square. */
@Composable
fun QrCode(text: String, modifier: Modifier = Modifier) {
    val qr = remember(text) { Qr.of(text) }
    Canvas(modifier.widthIn(max = 280.dp).aspectRatio(1f).semantics { contentDescription = "QR code" }) {
        val cell = size.width / qr.side
        drawRect(Color.White)
        for (y in 0 until qr.width) for (x in 0 until qr.width) {
            if (qr.isDark(x, y)) {
                drawRect(
                    Color.Black,
                    topLeft = Offset((x + Qr.QUIET) * cell, (y + Qr.QUIET) * cell),
                    // A hair wider than the cell, so no seams show between neighbours.
                    size = Size(cell + 0.5f, cell + 0.5f),
                )
            }
        }
    }
}
