/*
 * Collects channelsFlow; MainFlowCollector's list branch shows the player or opens login for each
 * emitted list.
 */
package app.ui

import br.cdn.tv.br.stbnative.presentation.MainActivity

class ChannelListObserver(private val activity: MainActivity) {

    suspend fun run() {
        activity.channelViewModel.channelsFlow.collect(MainFlowCollector(activity, 2))
    }
}
