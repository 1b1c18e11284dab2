/*
 * Replaces whatever the player holds with a new HLS source built from url and starts it from
 * position 0. Along the way it resets the saved position, token lifetime and countdown flag. It
 * touches the player and views directly, so it must run on the main thread, as MainSourceLoader
 * arranges.
 */
package app.player

import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.hls.HlsMediaSource

import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.presentation.player.PlaybackActivity

import kotlinx.coroutines.CoroutineScope

class HlsSourceLoader(val activity: PlaybackActivity, val url: String) {
    suspend operator fun invoke(scope: CoroutineScope) {
        activity.player().stop()
        // Stopping and clearing first leaves the added source as the only media item.
        activity.player().clearMediaItems()
        activity.savedPosition = 0L
        val item = MediaItem.fromUri(url)
        activity.player().setPlayWhenReady(false)
        activity.tokenLifetime = 0L
        val src =
            HlsMediaSource
                .Factory(activity.dataSourceFactory)
                .createMediaSource(item)
        activity.player().apply {
            addMediaSource(src)
            seekTo(0L)
            prepare()
            playWhenReady = true
        }
        // Clearing the flag lets the new video show its own countdown.
        activity.countdownShown = false
        activity.onSourceLoaded()
        activity.showControls()
        activity.playPauseButton().setImageResource(R.drawable.pause)
    }
}
