package app.player

import androidx.media3.common.Player

import br.cdn.tv.br.stbnative.presentation.player.PlaybackActivity

class PlayerListenerAdapter(val activity: PlaybackActivity) : Player.Listener {
    @Suppress("MagicNumber")
    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        // Each READY event posts a new position loop, so several loops can run at once if READY
        // repeats.
        if (playbackState == Player.STATE_READY) {
            val d = this.activity
            d
                .playerView
                .postDelayed(DispatchRunnable(d, 0), 1000L)
        }
    }
}
