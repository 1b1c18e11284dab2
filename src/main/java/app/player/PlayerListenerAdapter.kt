package app.player

import androidx.media3.common.Player

import br.cdn.tv.br.stbnative.presentation.player.PlaybackActivity

class PlayerListenerAdapter(val activity: PlaybackActivity) : Player.Listener {
    @Suppress("MagicNumber")
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)
        // Each start of playback, also a resume after a pause, posts a new position loop; the loop
        // ends itself once playback stops.
        if (isPlaying) {
            activity
                .playerView
                .postDelayed(DispatchRunnable(activity, 0), 1000L)
        }
    }
}
