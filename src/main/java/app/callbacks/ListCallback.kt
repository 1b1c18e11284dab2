package app.callbacks

import androidx.lifecycle.lifecycleScope
import app.ui.VodDetailFragment
import app.ui.loadVodMetadata
import br.cdn.tv.br.stbnative.data.remote.responses.VodDTO
import br.cdn.tv.br.stbnative.data.repository.VodService
import br.cdn.tv.br.stbnative.utils.Config
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Kind 6 fills the catalogue banner with the focused item's metadata; a newer focus cancels the
 * load still running for the previous one.
 */
class ListCallback(private val owner: VodDetailFragment, private val kind: Int) : (VodDTO) -> Unit {
    private var job: Job? = null

    override fun invoke(vod: VodDTO) {
        if (kind == 6) {
            val config = Config(owner.requireContext(), owner.getPref())
            // Only the latest load is kept. Cancellation is cooperative, so the old load stops at
            // its next suspension point.
            job?.cancel()
            // The load runs on IO and is cancelled with the fragment's lifecycle.
            job = owner.lifecycleScope.launch(Dispatchers.IO) {
                loadVodMetadata(VodService(config, owner.getPref()), vod, owner, config)
            }
        }
    }
}
