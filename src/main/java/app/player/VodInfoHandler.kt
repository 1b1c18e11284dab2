package app.player

import androidx.lifecycle.lifecycleScope

import br.cdn.tv.br.stbnative.data.remote.responses.VODFullInfo
import br.cdn.tv.br.stbnative.presentation.player.PlaybackActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VodInfoHandler(
    val activity: PlaybackActivity,
) {
    @Suppress("MaxLineLength")
    suspend operator fun invoke(vodInfo: VODFullInfo?) {
        val vodName = vodInfo?.name
        // Only a name change reloads; a null info, such as the view model's first value, loads
        // nothing.
        if (vodName != null && activity.currentVodName != vodName) {
            val base = activity.baseUrl
            val folder = vodInfo?.name
            val file = vodInfo?.name
            val tk = activity.token
            // Folder and file both use the name.
            val built = "$base/media/v/$folder/a/playlist.m3u8?vod=$file&t=$tk"
            activity.currentVodName = vodInfo?.name ?: ""
            activity.title.text = activity.viewModel().vodTitle
            // Launched on IO, but MainSourceLoader switches back to Main before touching the
            // player.
            activity.lifecycleScope.launch(Dispatchers.IO) {
                MainSourceLoader(activity, built)(this)
            }
        }
    }
}
