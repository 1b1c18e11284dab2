/*
 * Spinner listener that reloads the episode fragment with the episodes of the season whose number
 * appears in the selected item's text.
 */
package app.ui

import android.view.View
import android.widget.AdapterView
import br.cdn.tv.br.stbnative.presentation.DetailActivity

class SeasonSpinnerListener(
    private val activity: DetailActivity
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Only the first run of digits counts; for example, "Season 2" gives 2 and the key "2". An
        // item with no digits leaves the episode list unchanged.
        val regex = Regex("\\d+")
        val selectedItem = activity.spinner.adapter.getItem(position) as String
        val numberStr = regex.find(selectedItem)?.value
        val number = numberStr?.toIntOrNull()

        if (number != null) {
            // Falls back to the previous key when the selected number has no entry
            val episodesMap = activity.episodesBySeason?.get(number.toString())
                ?: activity.episodesBySeason?.get((number - 1).toString())
            activity.episodeFragment.items.clear()
            activity.episodeFragment.loadEpisodes(episodesMap!!)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
