/*
 * Lays out a group-call page inside a BoxWithConstraints scope: an overlay arrangement when wide
 * is set, and a stacked column otherwise. The room is built on each composition as a GroupCallRoom
 * that gets the shared state holders. A positioning modifier writes the room's measured size and
 * window offset into room and roomAt, which that same GroupCallRoom also receives. The optional
 * video line and the compact controls go over the room or under it, depending on the branch.
 */
package network.cardinal.client

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

internal class GroupCallPageBoxContent(
    private val wide: Boolean,
    private val fading: Fading,
    private val rowPx: Double,
    private val room: MutableState<IntSize>,
    private val roomAt: MutableState<Offset>,
    private val app: AppModel,
    private val video: CallVideo,
    private val name: String,
    private val layout: MutableState<Layout?>,
    private val faces: MutableState<Map<Id, ImageBitmap>>,
    private val mine: MutableState<ImageBitmap?>,
    private val reticle: MutableState<Crop?>,
) {
    @Composable
    operator fun BoxWithConstraintsScope.invoke() {
        // Keep track of the room's size and its position in the window
        val roomModifier = Modifier.onGloballyPositioned { laid ->
            room.value = laid.size
            roomAt.value = laid.positionInWindow()
        }
        // Only the wide branch overlays the controls on the room, so lift is rowPx there while
        // fading.shown is true and 0.0 otherwise; for example, a narrow layout always gives 0.0.
        val lift = if (wide && fading.shown) rowPx else 0.0
        val drawRoom = GroupCallRoom(
            roomModifier,
            app,
            video,
            name,
            lift,
            fading,
            layout,
            faces,
            mine,
            reticle,
            roomAt,
            room,
        )
        if (wide) {
            Box(Modifier.fillMaxSize().padding(8.dp), contentAlignment = Alignment.TopStart) {
                // The room is drawn first so that the video line and controls, which are later Box
                // children, paint above it.
                drawRoom(Modifier.fillMaxSize())
                app.videoLine()?.let { line ->
                    ShowVideoLine(line, app, Modifier.align(Alignment.TopCenter).padding(top = 8.dp))
                }
                CompactControls(
                    app,
                    video,
                    name,
                    true,
                    fading,
                    Modifier.align(Alignment.BottomCenter).padding(bottom = 6.dp),
                )
            }
        } else {
            Column(
                Modifier.fillMaxSize().padding(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // weight(1f) gives the room all the height the video line and controls leave over.
                drawRoom(Modifier.weight(1f).fillMaxWidth())
                // When videoLine() returns null, nothing is added, so no extra 8.dp gap appears.
                app.videoLine()?.let { line -> ShowVideoLine(line, app) }
                CompactControls(app, video, name, false, fading)
            }
        }
    }
}
