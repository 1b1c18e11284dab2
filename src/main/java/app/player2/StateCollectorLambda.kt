/*
 * Collects the view model's EPG state and, on the main thread, attaches each value to the current
 * channel and redraws its info; collectLatest cancels an unfinished update when a newer value
 * arrives.
 */
package app.player2

import br.cdn.tv.br.stbnative.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext

class StateCollectorLambda(
    private val fragment: PlayerFragment,
) {
    suspend fun run() {
        val flow = fragment.playerViewModel.epgState
        flow.collectLatest {
        withContext(Dispatchers.Main) {
        fragment.programLabel = fragment.getString(R.string.content_description_epg_button)
        fragment.currentChannel?.epg = it
        fragment.showChannelInfo(fragment.currentChannel)
        }
        }
    }
}
