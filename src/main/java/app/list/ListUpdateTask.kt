package app.list

import android.os.Handler
import br.cdn.tv.br.stbnative.data.remote.responses.VodCategory
import br.cdn.tv.br.stbnative.presentation.presenter.ListFragment

/**
 * Kind 0 keeps the categories that have items and hands them to the list on the handler's thread.
 */
class ListUpdateTask(
    private val items: List<*>,
    private val listFragment: ListFragment,
    private val kind: Int,
    private val handler: Handler
) : Runnable {
    override fun run() {
        if (kind == 0) {
            // Entries that are not a VodCategory are dropped, as are categories whose items are
            // null or empty.
            val rows = items.filterIsInstance<VodCategory>().filter { !it.items.isNullOrEmpty() }
            // Filtering runs on the caller's thread; only showRows runs on the handler's thread.
            handler.post { listFragment.showRows(rows) }
        }
    }
}
