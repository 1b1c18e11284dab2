/*
 * Runs one periodic or one-shot job chosen by kind, casting target to the type that job needs. The
 * playback-position and guide-refresh branches repost this same runnable, so each keeps running as
 * a loop until its stop condition. The detail branch reposts itself on every run. A target of the
 * wrong type throws ClassCastException at the cast, and any other kind does nothing.
 */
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
import app.ui.DetailReloader

/**
 * target must be a PlaybackActivity for kind 0, a ViewHolder for 1, a Runnable for 4 and a
 * DetailActivity for 6.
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
                val activity = target as PlaybackActivity

                val totalLength = activity.player().duration
                // timeLeft is five seconds before the end: a 600000 ms video gives 595000.
                val timeLeft = totalLength - 5000L
                val currentPosition = activity.player().currentPosition

                // In the first three seconds, for example after seeking back to the start, a
                // running countdown is cancelled and its overlay hidden.
                if (currentPosition < 3000L) {
                    activity.countDownTimer?.cancel()

                    activity.countdownOverlay().visibility = View.GONE
                }

                // With a 600000 ms video, position 585000 leaves 10000 ms before timeLeft, which
                // is inside the 9000..10500 window. The window is 1.5 s wide, so a steady
                // one-second poll normally lands in it once.
                if (!activity.countdownShown && timeLeft - currentPosition <= 10500L && currentPosition > 0) {
                    if ((
                            timeLeft - currentPosition in 9000L..10500L &&
                            activity.countdownOverlay().visibility != View.VISIBLE
                        ) &&
                        activity.viewModel().autoNextEnabled.value
                    ) {
                        // The flag is set first so that later ticks skip this block until a new
                        // source resets it.
                        activity.countdownShown = true
                        activity.viewModel().fetchNextVod(
                            activity.currentVodId,
                            activity.currentVodName,
                            activity.token,
                        )

                        if (activity.viewModel().hasCountdownMessage.value) {
                            activity.tvCountdown.text = activity.getString(R.string.next_episode_countdown)
                        }

                        activity.countdownOverlay().visibility = View.VISIBLE
                        activity.countdownOverlay().requestFocus()

                        activity.countDownTimer = VodCountDownTimer(activity)
                        activity.countDownTimer
                            ?.start()
                    }
                }
                // A paused player gets no repost, which ends the loop until PlayerListenerAdapter
                // starts a new one. The end check below still runs on this tick.
                if (activity.player().isPlaying) {
                    activity.playerView.postDelayed(this, 1000L)
                }

                // timeLeft + 5000 equals the duration. The totalLength > 0 test keeps an unknown
                // or zero duration from ending playback at position 0.
                if (totalLength > 0 && currentPosition >= timeLeft + 5000L) {
                    activity.circularProgressIndicator.setProgress(100)
                    activity.countdownOverlay().visibility = View.GONE
                    activity.onVodFinished()
                    activity.finishPlayback()
                }
            }

            1 -> {
                // Updates the current time, refreshes the activated state of the visible
                // program guide items and schedules the next update.
                val now = System.currentTimeMillis()
                val holder = target as ViewHolder

                holder.updateCurrentTime(now)
                // With item updates off, the clock is still updated and the loop still reposts.
                if (holder.isItemUpdateEnabled) {
                    // Only attached children are visited, so only rows currently laid out are
                    // refreshed.
                    for (i in 0 until holder
                             .programGrid()
                             .childCount) {
                        val guideView = holder
                            .programGrid()
                            .getChildAt(i)
                            ?.findViewById<RecyclerView>(R.id.innerRecyclerView)
                        if (guideView != null) {
                            for (j in 0 until guideView.childCount) {
                                val view = guideView.getChildAt(j)
                                if (view is ProgramGuideItemView) {
                                    val schedule = view.schedule
                                    if (schedule != null) {
                                        // ended is read before refresh(). For example, now
                                        // 10:00:01 against an end of 10:00:00 gives a deactivated
                                        // item.
                                        val ended = now > schedule.endTimeMillis
                                        schedule.refresh()
                                        view.isActivated = !ended
                                    }
                                }
                            }
                        }
                    }
                }
                // The repost is unconditional, so this loop runs until its callbacks are removed
                // from updateHandler.
                holder.updateHandler.postDelayed(this, ViewHolder.UPDATE_INTERVAL_MS)
            }

            // The priority change applies to the calling thread and stays in force after the
            // wrapped task returns.
            4 -> {
                // Runs the wrapped task at background priority
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
                (target as Runnable).run()
            }

            6 -> {
                // Reloads the detail data every five seconds
                val activity = target as DetailActivity
                // The reload is launched and not awaited. It runs in lifecycleScope, so it is
                // cancelled with the activity's lifecycle.
                activity.lifecycleScope.launch {
                    DetailReloader(activity)()
                }
                // This repost does not wait for the launched reload, so a reload that takes longer
                // than five seconds overlaps the next one.
                activity.refreshHandler.postDelayed(this, 5000L)
            }
        }
    }
}
