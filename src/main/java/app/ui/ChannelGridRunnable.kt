package app.ui

import br.cdn.tv.br.stbnative.presentation.MainActivity
import databinding.MainBinding

class ChannelGridRunnable(
    private val binding: MainBinding,
    private val activity: MainActivity,
    // Kind of the merged runnable; the channel list only posts kind 2
    private val type: Int
) : Runnable {

    /**
     * Focuses the channel list's holder at the category position; nothing happens if that row is
     * not laid out.
     */
    override fun run() {
        // categoryPosition is read when the runnable runs, not when it is posted, so the latest
        // position is focused.
        val vh = binding.channelList.findViewHolderForAdapterPosition(activity.categoryPosition)
        vh?.itemView?.requestFocus()
    }
}
