package network.cardinal.client

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.PictureInPictureAlt
import androidx.compose.material.icons.filled.Speaker
import androidx.compose.material.icons.filled.VideocamOff
import androidx.compose.material.icons.outlined.FlipCameraAndroid
import androidx.compose.material.icons.outlined.PictureInPictureAlt
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.vector.ImageVector

// The icons of the on-call buttons, each kept across recomposition.

/** Video from the group, turned off. */
@Composable
fun rememberGroupVideoOff(): ImageVector = remember { Icons.Filled.VideocamOff }

/** Turning the camera round, in outline. */
@Composable
fun rememberFlipCameraOutline(): ImageVector = remember { Icons.Outlined.FlipCameraAndroid }

/** Taking a call. */
@Composable
fun rememberCall(): ImageVector = remember { Icons.Filled.Call }

/** Sharing the screen. */
@Composable
fun rememberPictureInPictureAlt(): ImageVector = remember { Icons.Filled.PictureInPictureAlt }

/** Sharing the screen, in outline: while it is shared. */
@Composable
fun rememberPictureInPictureAltOutline(): ImageVector = remember { Icons.Outlined.PictureInPictureAlt }

/** The microphone. */
@Composable
fun rememberMic(): ImageVector = remember { Icons.Filled.Mic }

/** The microphone, muted. */
@Composable
fun rememberMicOff(): ImageVector = remember { Icons.Filled.MicOff }

/** The loudspeaker. */
@Composable
fun rememberSpeaker(): ImageVector = remember { Icons.Filled.Speaker }

/** Ending a call. */
@Composable
fun rememberCallEnd(): ImageVector = remember { Icons.Filled.CallEnd }
