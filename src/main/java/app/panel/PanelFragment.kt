/*
 * Shows the program guide panel. When the view is created, it asks the shared EpgViewModel to load
 * twelve hours of programmes for the channels that MainActivity's channels view model already
 * holds, and then rebuilds the grid adapter on every guide emission. The guide ViewHolder's clock
 * updates start at the end of onViewCreated and stop in onDestroyView.
 */
package app.panel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.channel.ChannelRepository
import app.guide.ViewHolder
import br.cdn.tv.br.stbnative.App
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.data.remote.ChannelApi
import br.cdn.tv.br.stbnative.presentation.MainActivity
import br.cdn.tv.br.stbnative.presentation.channel.epg.EpgViewModel
import kotlinx.coroutines.launch
import java.util.TimeZone

/** The panel (MainClickListener 2): the program guide of the loaded channels. */
class PanelFragment : Fragment() {
    /**
     * Scoped to the activity, so the guide state outlives this fragment's view.
     */
    private val epgViewModel: EpgViewModel by activityViewModels()
    private var guide: ViewHolder? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.panel, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val holder = ViewHolder(view)
        guide = holder
        val grid = holder.programGrid()
        grid.layoutManager = LinearLayoutManager(requireContext())

        val activity = requireActivity() as MainActivity
        // A ChannelApi built from the app component's Retrofit client on the current base URL.
        val api = (activity.application as App).componentHolder.appComponent.apiClient().create(ChannelApi::class.java)
        // Twelve hours from now, in epoch seconds, as the live-TV overlay asks for.
        val start = System.currentTimeMillis() / 1000
        // The channel list is read once, as it stands now; channels that load later do not reach
        // this request.
        epgViewModel.loadGuide(
            ChannelRepository(api),
            activity.getChannelsViewModel().channels.value,
            start,
            start + 43200,
            TimeZone.getDefault().id
        )
        // Collection runs in the view's lifecycle scope and ends when the view is destroyed; focus
        // moves to the grid only when there are rows to focus.
        viewLifecycleOwner.lifecycleScope.launch {
            epgViewModel.guide.collect { rows ->
                grid.adapter = GuideRowAdapter(rows)
                if (rows.isNotEmpty()) grid.requestFocus()
            }
        }
        holder.startUpdates()
    }

    override fun onDestroyView() {
        // Clearing the handler's posts here stops the repeating update from touching a destroyed
        // view.
        guide?.stopUpdates()
        guide = null
        super.onDestroyView()
    }
}
