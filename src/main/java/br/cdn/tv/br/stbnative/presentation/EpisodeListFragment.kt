/*
 * Lists a season's episodes in a vertical RecyclerView inside DetailActivity. loadEpisodes appends
 * the episodes in key order, makes the first one the activity's selected episode and refreshes the
 * list. The adapter reads items directly, so rows change only after notifyDataSetChanged. Each row
 * writes its episode's name into DetailActivity.vodSelectEpisode on focus, and its click handler
 * reads DetailActivity's vodData and isPurchased to decide which path runs.
 */
package br.cdn.tv.br.stbnative.presentation

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.DpadKeyListener
import app.ui.PlaybackLambda
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.data.remote.responses.VodEpisode

/**
 * Episodes of the season chosen on the detail screen. Focusing one selects it; choosing it plays
 * it when the item is free or bought, and otherwise goes through the play button's checks.
 */
class EpisodeListFragment : Fragment() {

    /**
     * Shared by loadEpisodes and the adapter; loadEpisodes only appends, so calling it twice lists
     * every episode twice.
     */
    val items = mutableListOf<VodEpisode>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = EpisodeAdapter()
        }

    /**
     * Needs the fragment attached, because requireActivity throws otherwise; if the view does not
     * exist yet, the refresh is skipped and the adapter set in onCreateView reads items later.
     */
    fun loadEpisodes(episodes: Map<String, VodEpisode>) {
        // Keys are compared as numbers, so "10" comes after "2"; keys that are not numbers become
        // null, which sortedBy puts first.
        items.addAll(episodes.entries.sortedBy { it.key.toIntOrNull() }.map { it.value })
        (requireActivity() as DetailActivity).vodSelectEpisode = items.firstOrNull()?.name
        (view as RecyclerView?)?.adapter?.notifyDataSetChanged()
    }

    private inner class EpisodeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.vod_episode_item, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The position also gives the row's number, so row 0 reads "1. title", and the episode
            // name is shown when there is no Portuguese title.
            val episode = items[position]
            val activity = requireActivity() as DetailActivity
            (holder.itemView as TextView).text = "${position + 1}. ${episode.metadata?.portugueseTitleEpisode ?: episode.name}"
            // Only gaining focus changes the selection, so the last focused row stays selected
            // after the focus leaves the list.
            holder.itemView.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) activity.vodSelectEpisode = episode.name }
            holder.itemView.setOnClickListener {
                // The episode plays straight away when the item is not for sale or the user has
                // already bought it.
                if (!activity.vodData.selling!! || activity.isPurchased) {
                    PlaybackLambda(activity, 0).invoke(episode, "")
                } else {
                    // Any other case sends a centre-key release to DpadKeyListener, with this row
                    // as the view.
                    DpadKeyListener(activity, 1).onKey(it, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
                }
            }
        }
    }
}
