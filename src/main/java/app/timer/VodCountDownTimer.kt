package app.timer

import android.os.CountDownTimer
import android.view.View

import br.cdn.tv.br.stbnative.presentation.player.PlaybackActivity

/**
 * Ten-second next-episode countdown: fills the progress ring, then plays the next episode when one
 * was found; without one, playback runs on to its end.
 */
class VodCountDownTimer(val activity: PlaybackActivity) : CountDownTimer(10000L, 1000L) {
    override fun onTick(millisUntilFinished: Long) {
        // Progress runs from 0 to 100 in tenths of a second elapsed. With 4000 ms left, (10000 −
        // 4000) / 100 = 60.
        activity.circularProgressIndicator.setProgress(((10000L - millisUntilFinished) / 100).toInt())
    }

    override fun onFinish() {
        // The last tick can come before 100, so the ring is filled here.
        activity.circularProgressIndicator.setProgress(100)
        activity.countdownOverlay().visibility = View.GONE
        val next = activity.viewModel().nextEpisode.value?.name ?: return
        // The title is set before the load, so the next episode shows its own number.
        activity.viewModel().vodTitle = activity.viewModel().nextEpisodeNumber
        activity.currentVodId = next
        activity.viewModel().load(next, activity.token)
    }
}
