/*
 * Switches to the main dispatcher and runs HlsSourceLoader there, so a caller on an IO coroutine,
 * such as VodInfoHandler, can start a new source.
 */
package app.player

import br.cdn.tv.br.stbnative.presentation.player.PlaybackActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainSourceLoader(val activity: PlaybackActivity, val url: String) {
    // Loads the new source on the main thread
    suspend operator fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.Main) {
            HlsSourceLoader(activity, url)(this)
        }
    }
}
