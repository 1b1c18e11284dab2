/*
 * Keeps the activity's isScrubbing flag true while the user drags the time bar and shows the
 * controls on each move. When the drag stops, it seeks the player to the last position.
 */
package app.player

import androidx.media3.ui.TimeBar

import br.cdn.tv.br.stbnative.presentation.player.PlaybackActivity

class ScrubListener(val activity: PlaybackActivity) : TimeBar.OnScrubListener {
    override fun onScrubMove(
        timeBar: TimeBar,
        position: Long,
    ) {
        activity.isScrubbing = true
        activity.showControls()
    }

    override fun onScrubStart(
        timeBar: TimeBar,
        position: Long,
    ) {
        activity.isScrubbing = true
        activity.showControls()
    }

    override fun onScrubStop(
        timeBar: TimeBar,
        position: Long,
        canceled: Boolean,
    ) {
        // The seek also happens when canceled is true.
        activity.player().seekTo(position)
        activity.isScrubbing = false
    }
}
