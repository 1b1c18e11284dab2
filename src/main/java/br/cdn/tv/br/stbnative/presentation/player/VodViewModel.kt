/*
 * Holds the playing VOD's metadata and the state of the next-episode lookup as flows for the
 * player screen. load fetches the metadata into vodInfo. fetchNextVod hands the lookup to
 * NextEpisodeResolver, which receives the view model itself and so shares its flows and season
 * fields. Both run in viewModelScope and are cancelled when the view model is cleared.
 */
package br.cdn.tv.br.stbnative.presentation.player

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.player.NextEpisodeResolver

import br.cdn.tv.br.stbnative.data.remote.responses.VODFullInfo
import br.cdn.tv.br.stbnative.data.remote.responses.VodEpisode
import br.cdn.tv.br.stbnative.data.repository.VodRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The VOD being played and the next-episode lookup near its end.
 */
class VodViewModel(val repository: VodRepository) : ViewModel() {
    val vodInfo = MutableStateFlow<VODFullInfo?>(null)
    var vodTitle: String? = null
    val autoNextEnabled = MutableStateFlow(true)
    val hasNextEpisode = MutableStateFlow(false)
    // The countdown caption is shown exactly when a next episode was found.
    val hasCountdownMessage: StateFlow<Boolean> = hasNextEpisode
    val nextEpisode = MutableStateFlow<VodEpisode?>(null)
    val lastEpisodeReached = MutableStateFlow(false)
    var currentSeason = ""
    var nextEpisodeNumber = ""
    var searchNextSeason = false

    fun load(name: String, token: String?) {
        viewModelScope.launch { vodInfo.value = repository.getMetadata(name, name, token.orEmpty()).data }
    }

    fun fetchNextVod(vodId: String, vodName: String?, token: String?) {
        // Cleared before the lookup starts, so an episode from an earlier lookup is not offered
        // while the new one runs.
        nextEpisode.value = null
        viewModelScope.launch { NextEpisodeResolver(this@VodViewModel, vodId, vodName.orEmpty(), token.orEmpty()).resolve() }
    }
}
