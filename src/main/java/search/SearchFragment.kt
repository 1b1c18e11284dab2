/*
 * Shows a search box and a child ListFragment of results. Once the view exists, it loads the whole
 * VOD catalogue on the IO dispatcher and keeps it in memory. Each text change, and the end of the
 * load, reruns a substring filter over that list and replaces the result rows. Choosing a result
 * starts DetailActivity with the item's name and title.
 */
package search

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import app.ui.DpadKeyListener
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.data.remote.responses.VodCategory
import br.cdn.tv.br.stbnative.data.remote.responses.VodDTO
import br.cdn.tv.br.stbnative.data.repository.VodService
import br.cdn.tv.br.stbnative.presentation.DetailActivity
import br.cdn.tv.br.stbnative.presentation.presenter.ListFragment
import br.cdn.tv.br.stbnative.utils.Config
import br.cdn.tv.br.stbnative.utils.Status
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Searches the VOD catalogue by title as the user types; a chosen result opens its detail screen.
 */
class SearchFragment : Fragment() {

    lateinit var searchInput: EditText
    private val listFragment = ListFragment()
    /**
     * Stays empty until the load succeeds, so typing before then shows no rows.
     */
    private var catalogue: List<VodCategory> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pref = PreferenceManager.getDefaultSharedPreferences(requireContext())
        searchInput = view.findViewById(R.id.searchInput)
        searchInput.setOnKeyListener(DpadKeyListener(this, 3))
        searchInput.doAfterTextChanged { showResults() }

        listFragment.arguments = bundleOf("baseUrl" to pref.getString("baseUrl", ""))
        // The item is cast to VodDTO, so every row item must be one; the second argument is
        // ignored.
        listFragment.playbackCallback = { item, _ ->
            startActivity(Intent(requireContext(), DetailActivity::class.java).putExtra("vodName", (item as VodDTO).name).putExtra("title", item.portugueseTitle))
        }
        childFragmentManager.beginTransaction().add(R.id.searchResults, listFragment).commit()
        // Focus starts in the box, so remote-control typing goes there first.
        searchInput.requestFocus()

        // Tied to the view lifecycle, so the load is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) { VodService(Config(requireContext(), pref), pref).all() }
            // A failed load leaves the catalogue empty and shows nothing; only SUCCESS replaces
            // it.
            if (result.status == Status.SUCCESS) {
                catalogue = result.data!!
                showResults()
            }
        }
    }

    // One row with every catalogue item whose title contains the typed text.
    private fun showResults() {
        // Surrounding spaces are dropped, so blank input counts as empty and clears the results.
        val query = searchInput.text.toString().trim()
        // Typing "news" matches a title "Evening News" regardless of case; items without a
        // Portuguese title fall back to their name, and duplicates across categories keep the
        // first occurrence by name.
        val found = if (query.isEmpty()) emptyList() else catalogue.flatMap { it.items.orEmpty() }
            .filter { (it.portugueseTitle ?: it.name ?: "").contains(query, ignoreCase = true) }
            .distinctBy { it.name }
        // An empty result clears the list instead of showing an empty titled row.
        listFragment.showRows(if (found.isEmpty()) emptyList() else listOf(VodCategory(getString(R.string.vod_search_results), null, found)))
    }
}
