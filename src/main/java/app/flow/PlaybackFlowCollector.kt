package app.flow

import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.presentation.player.PlaybackActivity

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects a flag flow into PlaybackActivity. Only kind 1 is handled; other kinds ignore every
 * value.
 */
class PlaybackFlowCollector(val activity: PlaybackActivity, val kind: Int) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        when (kind) {
            // The countdown caption announces the next episode only once one has been found.
            1 -> activity.tvCountdown.text = if (value) activity.getString(R.string.next_episode_countdown) else ""
        }
    }
}
