package app.player

import android.os.Process
import android.view.View

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.presentation.DetailActivity
import br.cdn.tv.br.stbnative.presentation.player.PlaybackActivity
import br.com.cdntv.presentation.item.ProgramGuideItemView

import kotlinx.coroutines.launch

import app.guide.ViewHolder
import app.timer.VodCountDownTimer
import app.ui.DetailScrollLoader

/**
 * Runs one of several unrelated tasks on its target, chosen by kind; target must be of the type
 * each branch casts to, or the cast throws.
 */
class DispatchRunnable(
    val target: Any,
    val kind: Int,
) : Runnable {
    @Suppress("CyclomaticComplexMethod", "NestedBlockDepth", "LongMethod")
    override fun run() {
        when (kind) {
            0 -> {
                // Checks the playback position every second: shows the next VOD countdown
                // shortly before the end and finishes playback once the end is reached.
                val d = target as PlaybackActivity

                val totalLength = d.player().duration
                // End of playback minus five seconds; with a 60000 ms duration this is 55000.
                val timeLeft = totalLength - 5000L
                val currentPosition = d.player().currentPosition

                // In the first three seconds, as after a seek back or a new source, any running
                // countdown is dropped and hidden.
                if (currentPosition < 3000L) {
                    d.countDownTimer?.cancel()

                    d.countdownOverlay().visibility = View.GONE
                }

                // Fires once per source: countdownShown stays true until HlsSourceLoader resets
                // it. With timeLeft 55000, the window opens at position 44500.
                if (!d.countdownShown && timeLeft - currentPosition <= 10500L && currentPosition > 0) {
                    // The 9000..10500 band keeps a late tick, such as after a seek near the end,
                    // from starting the countdown with too little time left.
                    if ((
                            timeLeft - currentPosition in 9000L..10500L &&
                            d.countdownOverlay().visibility != View.VISIBLE
                        ) &&
                        d.viewModel().autoNextEnabled.value
                    ) {
                        d.countdownShown = true
                        d.viewModel().fetchNextVod(
                            d.currentVodId,
                            d.currentVodName,
                            d.token,
                        )

                        if (d.viewModel().hasCountdownMessage.value) {
                            d.tvCountdown.text = d.getString(R.string.next_episode_countdown)
                        }

                        d.countdownOverlay().visibility = View.VISIBLE
                        d.countdownOverlay().requestFocus()

                        d.countDownTimer = VodCountDownTimer(d)
                        d.countDownTimer
                            ?.start()
                    }
                }
                // Reschedules only while playing, so a pause stops the loop; playback reaching
                // READY again starts a fresh one.
                if (d.player().isPlaying) {
                    d.playerView.postDelayed(this, 1000L)
                }

                // Compares against the full duration, so the finish step runs only when the
                // position reaches the end.
                if (totalLength > 0 && currentPosition >= timeLeft + 5000L) {
                    d.circularProgressIndicator.setProgress(100)
                    d.countdownOverlay().visibility = View.GONE
                    d.onVodFinished()
                    d.finishPlayback()
                }
            }

            1 -> {
                // Updates the current time, refreshes the activated state of the visible
                // program guide items and schedules the next update.
                val now = System.currentTimeMillis()
                val d = target as ViewHolder

                d.updateCurrentTime(now)
                if (d.isItemUpdateEnabled) {
                    for (i in 0 until d
                             .programGrid()
                             .childCount) {
                        val guideView = d
                            .programGrid()
                            .getChildAt(i)
                            ?.findViewById<RecyclerView>(R.id.innerRecyclerView)
                        if (guideView != null) {
                            for (j in 0 until guideView.childCount) {
                                val view = guideView.getChildAt(j)
                                if (view is ProgramGuideItemView) {
                                    val guide = view.schedule
                                    if (guide != null) {
                                        // An item is activated unless it had already ended before
                                        // refresh, judged by the end time read before refresh()
                                        // runs.
                                        val previous = now > guide.endTimeMillis
                                        guide.refresh()
                                        view.isActivated = !previous
                                    }
                                }
                            }
                        }
                    }
                }
                // Always reposts, so the loop runs until the handler's callbacks are removed.
                d.updateHandler.postDelayed(this, ViewHolder.UPDATE_INTERVAL_MS)
            }

            4 -> {
                // Runs the wrapped task at background priority
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
                (target as Runnable).run()
            }

            6 -> {
                // Reloads the detail data every five seconds
                val d = target as DetailActivity
                d.lifecycleScope.launch {
                    DetailScrollLoader(d)()
                }
                // Reposts without waiting for the load, so loads can overlap if one takes over
                // five seconds.
                d.refreshHandler.postDelayed(this, 5000L)
            }
        }
    }
}
