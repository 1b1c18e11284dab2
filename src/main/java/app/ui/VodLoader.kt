/*
 * Fetches all VOD items once and switches the fragment between its content and error panes by
 * result. On success it stores the items on the fragment, fills the list from a worker thread and
 * focuses it. On error it shows the error pane and starts a retry countdown. A loading status does
 * nothing.
 */
package app.ui

import android.os.Handler
import android.os.Looper
import android.view.View
import app.list.ListUpdateTask
import br.cdn.tv.br.stbnative.data.repository.VodService
import br.cdn.tv.br.stbnative.presentation.VodActivity
import br.cdn.tv.br.stbnative.utils.Status
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VodLoader(
    private val service: VodService,
    private val activity: VodActivity,
    private val owner: VodDetailFragment
) {
    suspend fun load() {
        val result = service.all()
        when (result.status) {
            Status.SUCCESS -> {
                activity.runOnUiThread(VodActivityRunnable(activity, 0))
                val items = result.data!!
                owner.vodCategory = items
                withContext(Dispatchers.Main) {
                    // The list fill runs on a new thread and is given a main-looper handler.
                    Thread(ListUpdateTask(items, owner.listFragment, 0, Handler(Looper.getMainLooper()))).start()
                    owner.vodFrag.visibility = View.VISIBLE
                    owner.errorFrag.visibility = View.GONE
                    owner.listFragment.view!!.requestFocus()
                }
            }
            Status.ERROR -> {
                activity.runOnUiThread(VodActivityRunnable(activity, 0))
                withContext(Dispatchers.Main) {
                    owner.errorFrag.visibility = View.VISIBLE
                    owner.vodFrag.visibility = View.GONE
                }
                // Retry delay doubles after the first failure.
                activity.failureCount++
                if (activity.failureCount > 1) activity.backoffSeconds *= 2
                // The first failure keeps the delay; with a 5 s start, later failures give 10, 20
                // and 40 s, which the fragment then counts down.
                owner.retryCount = activity.backoffSeconds
                owner.scheduleUiUpdate()
            }
            else -> {}
        }
    }
}
