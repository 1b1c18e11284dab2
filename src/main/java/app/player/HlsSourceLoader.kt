package app.player

import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.hls.HlsMediaSource

import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.presentation.player.PlaybackActivity

import kotlinx.coroutines.CoroutineScope

class HlsSourceLoader(val activity: PlaybackActivity, val url: String) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val d = activity
        // Stopping and clearing first replaces the queue instead of appending after the old item.
        d.player().stop()
        d.player().clearMediaItems()
        d.savedPosition = 0L
        val item = MediaItem.fromUri(url)
        d.player().setPlayWhenReady(false)
        // A zero lifetime marks the new source as not yet renewed.
        d.tokenLifetime = 0L
        val src =
            HlsMediaSource
                .Factory(d.dataSourceFactory)
                .createMediaSource(item)
        d.player().apply {
            addMediaSource(src)
            seekTo(0L)
            prepare()
            playWhenReady = true
        }
        // Re-arms the next-VOD countdown for the new source.
        d.countdownShown = false
        d.onSourceLoaded()
        d.showControls()
        d.playPauseButton().setImageResource(R.drawable.pause)
    }
}
