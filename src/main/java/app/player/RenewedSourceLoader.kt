/*
 * Swaps the player's source for an HLS source at a renewed URL and stores the token lifetime taken
 * from the renewal response.
 */
package app.player

import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.hls.HlsMediaSource

import br.cdn.tv.br.stbnative.presentation.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.presentation.player.PlaybackActivity
import br.cdn.tv.br.stbnative.utils.ResourceSuccessError

import kotlinx.coroutines.CoroutineScope

class RenewedSourceLoader(
    val url: String,
    val activity: PlaybackActivity,
    val resource: ResourceSuccessError<*>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Replaces the source with the renewed URL and resumes it at the old position.
        val item = MediaItem.fromUri(url)
        activity.player().setPlayWhenReady(false)
        // The position must be read before setMediaSource, which by default resets the player's
        // position.
        val resetPosition = activity.player().currentPosition
        // resource.data must be an AuthRenewResponseDTO, or this cast throws.
        activity.tokenLifetime = (resource.data as AuthRenewResponseDTO).lifetime
        val hls =
            HlsMediaSource
                .Factory(activity.dataSourceFactory)
                .createMediaSource(item)
        activity.player().setMediaSource(hls)
        // setMediaSource leaves a single item, so this seeks within index 0.
        activity.player().seekTo(activity.player().mediaItemCount - 1, resetPosition)
        activity.onSourceRenewed()
    }
}
