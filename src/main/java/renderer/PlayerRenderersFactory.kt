package renderer

import android.content.Context
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultRenderersFactory

/**
 * The renderers of the live-TV player: the device's default decoders.
 */
@UnstableApi
class PlayerRenderersFactory(context: Context) : DefaultRenderersFactory(context)
