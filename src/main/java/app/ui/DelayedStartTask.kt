/*
 * After a ten-second suspension, marks the activity as refreshing, then asks it to refresh.
 */
package app.ui

import br.cdn.tv.br.stbnative.presentation.MainActivity
import kotlinx.coroutines.delay

class DelayedStartTask(private val activity: MainActivity) {

    suspend fun run() {
        delay(10_000L) // Aguarda 10 segundos antes de iniciar
        activity.isRefreshing = true
        activity.requestRefresh()
    }
}
