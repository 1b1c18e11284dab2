/*
 * Collects the base URL flow; MainFlowCollector kind 0 reloads logo images on each value.
 */
package app.ui

import br.cdn.tv.br.stbnative.presentation.MainActivity

class BaseUrlObserver(private val activity: MainActivity) {

    suspend fun run() {
        activity.baseUrlManager.getBaseUrlFlow().collect(MainFlowCollector(activity, 0))
    }
}
