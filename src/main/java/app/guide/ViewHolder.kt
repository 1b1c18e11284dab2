package app.guide

import android.os.Handler
import android.os.Looper
import android.text.format.DateFormat
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.player.DispatchRunnable
import br.cdn.tv.br.stbnative.R

/** The program guide's views (panel.xml): the clock and the grid of channel rows. */
class ViewHolder(view: View) {
    /**
     * Posts on the main looper, since the clock and the grid are views.
     */
    val updateHandler = Handler(Looper.getMainLooper())
    private val clock: TextView = view.findViewById(R.id.guideClock)
    private val grid: RecyclerView = view.findViewById(R.id.programGrid)

    /** The rows' items are refreshed only while the grid is not scrolling. */
    val isItemUpdateEnabled: Boolean
        get() = grid.scrollState == RecyclerView.SCROLL_STATE_IDLE

    fun programGrid(): RecyclerView = grid

    fun updateCurrentTime(nowMillis: Long) {
        // Always 24-hour format, whatever the device setting.
        clock.text = DateFormat.format("HH:mm", nowMillis)
    }

    /** Updates the clock and the items now; DispatchRunnable reposts itself every UPDATE_INTERVAL_MS. */
    fun startUpdates() {
        updateHandler.post(DispatchRunnable(this, 1))
    }

    fun stopUpdates() {
        // Removing every callback and message stops the repeating DispatchRunnable. Anything else
        // posted on this handler is dropped too.
        updateHandler.removeCallbacksAndMessages(null)
    }

    companion object {
        const val UPDATE_INTERVAL_MS = 60_000L
    }
}
