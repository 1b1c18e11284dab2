/*
 * Collects loginRequiredFlow; MainFlowCollector kind 1 opens the login screen whenever true
 * arrives.
 */
package app.ui

import br.cdn.tv.br.stbnative.presentation.MainActivity

class ChannelFlowObserver(private val activity: MainActivity) {

    suspend fun run() {
        activity.channelViewModel.loginRequiredFlow.collect(MainFlowCollector(activity, 1))
    }
}
