package adapter

import br.cdn.tv.br.stbnative.presentation.channel.data.Categories
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelData

/**
 * Implemented by the screen that owns the drawer. CategoryAdapter calls it with the clicked row's
 * position.
 */
interface ChannelSelectionListener {
    /** A category was chosen: show its channels; a channel chosen there is reported to [onClickListener]. */
    fun onChannelClick(model: Categories, position: Int, listChild: List<ChannelData>, onClickListener: ChannelClickListener)
}
