/*
 * Coroutine body that loads details for a DetailActivity and stores the outcome in detailsLoaded,
 * then shows the details or, on failure, runs DetailLoadFailureTask with the shared IntRef on the
 * UI thread.
 */
package app.ui

import br.cdn.tv.br.stbnative.presentation.DetailActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

class DetailLoadCoroutine(
    private val activity: DetailActivity,
    private val ref: Ref.IntRef
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        activity.detailsLoaded = DetailActivity.loadDetails(activity)
        if (activity.detailsLoaded) {
            DetailActivity.showDetails(activity)
        } else {
            activity.runOnUiThread(DetailLoadFailureTask(activity, ref))
        }
    }
}
