/*
 * Holds the provider list's loading state for SearchProvidersActivity, which shows the list once
 * the state is Loaded.
 */
package br.cdn.tv.br.stbnative.presentation.auth.searchProviders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.cdn.tv.br.stbnative.data.repository.ProviderRepository
import br.cdn.tv.br.stbnative.presentation.util.ViewState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import state.ViewStateIdle
import state.ViewStateLoaded
import state.ViewStateLoading
import java.io.IOException

class ProvidersViewModel(private val repository: ProviderRepository) : ViewModel() {

    /**
     * Being a StateFlow, it gives a collector that starts late the current state at once.
     */
    private val state = MutableStateFlow<ViewState>(ViewStateIdle)
    val providers: Flow<ViewState> = state

    init {
        // The list is fetched once per view model; a failed fetch returns to Idle
        viewModelScope.launch {
            state.value = ViewStateLoading
            state.value = try {
                ViewStateLoaded(repository.getProviders())
            } catch (e: IOException) {
                ViewStateIdle
            }
        }
    }
}
