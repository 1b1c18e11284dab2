/*
 * Passes each hasCountdownMessage value to a PlaybackFlowCollector built with the activity and 1.
 * Calling invoke suspends the caller for as long as that collection runs.
 */
package app.player

import br.cdn.tv.br.stbnative.presentation.player.PlaybackActivity

import kotlinx.coroutines.CoroutineScope

import app.flow.PlaybackFlowCollector

class PlaybackCollector(val activity: PlaybackActivity) {
    suspend operator fun invoke(scope: CoroutineScope) {
        analyzePlaybackState()
    }

    // Collects the flow until the coroutine is cancelled
    private suspend fun analyzePlaybackState() {
        activity
            .viewModel()
            .hasCountdownMessage
            .collect(PlaybackFlowCollector(activity, 1))
    }
}
