package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.presentation.MainActivity
import br.cdn.tv.br.stbnative.presentation.channel.data.Categories

/** The drawer's category list; choosing a category opens its channel list. */
class CategoryAdapter(
    private val categories: List<Categories>,
    private val baseUrl: String,
    private val activity: MainActivity
) : RecyclerView.Adapter<CategoryAdapter.Holder>() {

    /** Receives the channels chosen in the channel lists this adapter opens. */
    lateinit var listener: ChannelClickListener

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.categoryName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false))

    override fun getItemCount(): Int = categories.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val category = categories[position]
        holder.name.text = category.name
        // The channels are filtered when the row is clicked, not when it is bound, so channels
        // loaded after binding are included.
        holder.itemView.setOnClickListener {
            // A category's channels are the channels that list its id.
            val channels = activity.getChannelsViewModel().channels.value.filter { category.id in it.categories }
            // The position is read at click time and is NO_POSITION (-1) for a removed row. The
            // listener must be set before the first click, or lateinit throws.
            activity.onChannelClick(category, holder.bindingAdapterPosition, channels, listener)
        }
    }
}
