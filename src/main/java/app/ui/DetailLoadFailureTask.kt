package app.ui

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.presentation.DetailActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Failure step of the detail load: tries again after two seconds until the third failure, then
 * tells the user and closes the screen.
 */
class DetailLoadFailureTask(
    private val activity: DetailActivity,
    private val attempts: Ref.IntRef
) : Runnable {
    override fun run() {
        // The counter is shared with DetailLoadCoroutine across retries: failures one and two
        // retry, and the third gives up.
        if (++attempts.element >= 3) {
            Toast.makeText(activity, R.string.vod_detail_error, Toast.LENGTH_LONG).show()
            activity.finish()
        } else {
            // The delayed retry is cancelled if the activity is destroyed first.
            activity.lifecycleScope.launch {
                delay(2000L)
                DetailLoadCoroutine(activity, attempts)(this)
            }
        }
    }
}
