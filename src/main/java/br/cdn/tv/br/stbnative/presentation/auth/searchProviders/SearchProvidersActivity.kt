/*
 * Fills a plain ListView from ProvidersViewModel. Each Loaded state replaces the adapter and the
 * click listener, and other states leave the list as it is.
 */
package br.cdn.tv.br.stbnative.presentation.auth.searchProviders

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import state.ViewStateLoaded

/**
 * Lists the providers; picking one finishes with result 607 and its URL in the "provider" extra.
 */
@AndroidEntryPoint
class SearchProvidersActivity : Hilt_SearchProvidersActivity() {

    private val viewModel: ProvidersViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = ListView(this)
        setContentView(list)

        lifecycleScope.launch {
            viewModel.providers.collect { state ->
                if (state is ViewStateLoaded) {
                    // Rows are built from state.items in order, so a clicked position points to
                    // the same entry in that list.
                    list.adapter = ArrayAdapter(this@SearchProvidersActivity, android.R.layout.simple_list_item_1, state.items.map { it.name })
                    list.setOnItemClickListener { _, _, position, _ ->
                        setResult(607, Intent().putExtra("provider", state.items[position].url))
                        finish()
                    }
                    // Focus moves to the list so the D-pad can move through the rows straight
                    // away.
                    list.requestFocus()
                }
            }
        }
    }
}
