package app.ui

import br.cdn.tv.br.stbnative.presentation.DetailActivity

/**
 * Reloads the detail data once the first load has succeeded, and updates what depends on the
 * purchase (a purchase made meanwhile unlocks the item).
 */
class DetailReloader(private val activity: DetailActivity) {
    suspend operator fun invoke() {
        // Nothing reloads before a first successful load; showAccess runs only when loadDetails
        // returns true.
        if (activity.detailsLoaded && DetailActivity.loadDetails(activity)) {
            activity.showAccess()
        }
    }
}
