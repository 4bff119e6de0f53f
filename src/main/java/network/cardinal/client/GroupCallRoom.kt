package network.cardinal.client

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.IntSize

/**
 * The room of a group call, drawn where its host puts it: the faces of [layout] with their
 * pictures, and this phone's own picture in the corner. [roomModifier] reports the room's size
 * and place back to the host; names under a dock are lifted by [lift] pixels.
 */
internal class GroupCallRoom(
    private val roomModifier: Modifier,
    private val app: AppModel,
    private val video: CallVideo,
    private val name: String,
    private val lift: Double,
    private val fading: Fading,
    private val layout: MutableState<Layout?>,
    private val faces: MutableState<Map<Id, ImageBitmap>>,
    private val mine: MutableState<ImageBitmap?>,
    private val reticle: MutableState<Crop?>,
    private val roomAt: MutableState<Offset>,
    private val room: MutableState<IntSize>,
) {
    @Composable
    operator fun invoke(modifier: Modifier) {
        Box(modifier.then(roomModifier)) {
            FacesRoom(app, video, layout.value, faces.value, mine.value, reticle.value, name, roomAt.value,
                room.value.height.toDouble(), lift, fading)
        }
    }
}
