/*
 * Shows VOD categories as a vertical list of rows, each with its own horizontal list of items.
 * showRows replaces the shared rows list. RowAdapter reads that list directly, so rows given
 * before the view exists still appear once it is created. Each row binds a fresh ItemAdapter over
 * that category. The two callbacks report focus and clicks to whoever set them.
 */
package br.cdn.tv.br.stbnative.presentation.presenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.doOnNextLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.data.remote.responses.VodCategory
import br.cdn.tv.br.stbnative.data.remote.responses.VodDTO
import br.cdn.tv.br.stbnative.utils.getImage

/**
 * Rows of VOD categories, each a horizontal strip of items. Focusing an item calls listCallback,
 * choosing it calls playbackCallback with the item and its row title.
 */
class ListFragment : Fragment() {

    var listCallback: ((VodDTO) -> Unit)? = null
    /**
     * Receives the chosen VodDTO and the row title, which is empty when the category has none.
     */
    var playbackCallback: ((Any?, String) -> Any?)? = null
    private val rows = mutableListOf<VodCategory>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = RowAdapter()
        }

    fun showRows(newRows: List<VodCategory>) {
        rows.clear()
        rows.addAll(newRows)
        // Before onCreateView, or after the view is gone, only the data is stored.
        val list = view as RecyclerView? ?: return
        // A full rebind, since the whole list was replaced.
        list.adapter!!.notifyDataSetChanged()
        // A list that took the focus while empty hands it to its first item.
        list.doOnNextLayout { if (it.isFocused) it.requestFocus() }
    }

    private inner class RowAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = rows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.vod_list_row, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = rows[position]
            holder.itemView.findViewById<TextView>(R.id.rowTitle).text = row.title
            holder.itemView.findViewById<RecyclerView>(R.id.rowItems).apply {
                // Every bind sets a fresh layout manager and adapter, so a recycled row view shows
                // only the new category.
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                adapter = ItemAdapter(row)
            }
        }
    }

    private inner class ItemAdapter(val row: VodCategory) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = row.items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.vod_list_item, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val vod = row.items[position]
            holder.itemView.findViewById<TextView>(R.id.itemTitle).text =
                if (vod.portugueseTitle.isNullOrEmpty()) vod.episodeNumber else vod.portugueseTitle
            val baseUrl = arguments?.getString("baseUrl")
            // Thumbnail URL, e.g. name "abc" gives "<baseUrl>/images/abc_thumbnail.png_640_360",
            // with baseUrl taken from the fragment's arguments.
            getImage("$baseUrl/images/${vod.name}_thumbnail.png_640_360", holder.itemView.context)
                .into(holder.itemView.findViewById<ImageView>(R.id.itemImage))
            // Fires on every focus gain, so moving along a row reports each item it passes.
            holder.itemView.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) listCallback?.invoke(vod) }
            holder.itemView.setOnClickListener { playbackCallback?.invoke(vod, row.title ?: "") }
        }
    }
}
