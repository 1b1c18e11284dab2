/*
 * Hands each vodInfo value from the view model to VodInfoHandler. collectLatest cancels a handler
 * still running when a newer value arrives, and invoke suspends while collection lasts.
 */
package app.player

import br.cdn.tv.br.stbnative.presentation.player.PlaybackActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

class StateCollector(val activity: PlaybackActivity) {
    suspend operator fun invoke(scope: CoroutineScope) {
        observeVodInfo()
    }

    private suspend fun observeVodInfo() {
        activity
            .viewModel()
            .vodInfo
            .collectLatest { vodInfo ->
                VodInfoHandler(activity)(vodInfo)
            }
    }
}
