/*
 * Handles values from the main activity's flows, choosing behavior by kind. Kind 0 reloads logos
 * and ignores the value. Kind 1 expects a Boolean and opens login when it is true. Any other kind
 * expects a list.
 */
package app.ui

import br.cdn.tv.br.stbnative.presentation.MainActivity
import app.player2.PlayerFragment
import kotlinx.coroutines.flow.FlowCollector

class MainFlowCollector(val activity: MainActivity, val kind: Int) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                activity.loadLogoImages()
            }

            1 -> {
                // A value that is not a Boolean throws ClassCastException here.
                val loginRequired = value as Boolean
                if (loginRequired) {
                    activity.openLoginScreen()
                }
            }

            else -> {
                val list = value as List<*>
                // An empty list sends the user to login. A non-empty one is forwarded to
                // searchResultsFlow if that flow is set, and a new PlayerFragment is shown under
                // the first category's title, saved as categoryName.
                if (list.isNotEmpty()) {
                    activity.searchResultsFlow?.tryEmit(list)
                    activity.playerFragment = PlayerFragment()

                    // Atualiza título da categoria atual
                    val firstCategory = activity.channelViewModel.combinedCategoriesFlow.value.firstOrNull()
                    activity.currentTitle = firstCategory?.name.orEmpty()
                    activity.getAppPreferences().edit().putString("categoryName", activity.currentTitle).apply()

                    // Exibe o player
                    activity.showFragment(activity.playerFragment!!)
                } else {
                    activity.openLoginScreen()
                }
            }
        }
    }
}
