package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.player2.PlayerFragment
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.presentation.MainActivity
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelData
import br.cdn.tv.br.stbnative.utils.getImage

/**
 * The drawer's channel list. The focused row's index goes to [onIndex]; choosing a row tunes the
 * channel in the live-TV player and closes the drawer.
 */
class ChannelAdapter(
    private val channels: List<ChannelData>,
    private val listener: MainActivity,
    private val baseUrl: String,
    private val onIndex: (Int) -> Unit
) : RecyclerView.Adapter<ChannelAdapter.Holder>() {

    /**
     * Must be set before a row is clicked, because reading an unset lateinit throws even through
     * the safe cast. Only a PlayerFragment tunes the channel; any other listener just closes the
     * drawer.
     */
    lateinit var onClickListener: ChannelClickListener

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val logo: ImageView = view.findViewById(R.id.channelLogo)
        val number: TextView = view.findViewById(R.id.channelNumber)
        val name: TextView = view.findViewById(R.id.channelName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_channel, parent, false))

    override fun getItemCount(): Int = channels.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val channel = channels[position]
        holder.number.text = channel.number
        holder.name.text = channel.name
        // Channel logos are served at the logo path with a _200_200 size suffix.
        getImage(baseUrl + channel.logo + "_200_200", listener)
            .error(R.drawable.default_logo)
            .into(holder.logo)
        // The position is read when focus arrives, so it stays correct after rows move.
        holder.itemView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) onIndex(holder.bindingAdapterPosition)
        }
        holder.itemView.setOnClickListener {
            // As zapping does: the list it was chosen from becomes the current category.
            (onClickListener as? PlayerFragment)?.run {
                // The category name is taken from the drawer title, so the title must already name
                // this list's category.
                playerViewModel.setCategoryChannels(listener.binding.titleText.text.toString(), channels)
                // This index points into the same list that was just passed to
                // setCategoryChannels, so the two agree.
                playerViewModel.currentChannelIndex = holder.bindingAdapterPosition
                playCurrentChannel()
            }
            // The drawer closes whether or not a channel was tuned.
            listener.closeDrawer()
        }
    }
}
