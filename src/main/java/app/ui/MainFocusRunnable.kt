/*
 * Runnable whose type chooses a focus action on MainActivity's lists. Positions are read when it
 * runs, and a row that has no view holder yet produces no action.
 */
package app.ui

import br.cdn.tv.br.stbnative.presentation.MainActivity

class MainFocusRunnable(
    private val activity: MainActivity,
    // Selects which list and position this instance focuses
    private val type: Int
) : Runnable {

    override fun run() {
        when (type) {
            // Type 0 and any value above 5 both call scrollToChannel(0).
            0 -> this.activity.scrollToChannel(0)
            // Type 1 focuses the selected channel's row and also clicks it, so the row's click
            // handling runs as if the user had chosen it; type 4 only focuses that row.
            1 -> {
                val vh = this.activity.binding.channelList
                    .findViewHolderForAdapterPosition(this.activity.selectedChannelIndex)
                vh?.itemView?.requestFocus()
                vh?.itemView?.performClick()
            }
            2 -> {
                val vh = this.activity.binding.categoriesGrid
                    .findViewHolderForAdapterPosition(0)
                vh?.itemView?.requestFocus()
            }
            3 -> {
                val vh = this.activity.binding.channelList
                    .findViewHolderForAdapterPosition(0)
                vh?.itemView?.requestFocus()
            }
            4 -> {
                val vh = this.activity.binding.channelList
                    .findViewHolderForAdapterPosition(this.activity.selectedChannelIndex)
                vh?.itemView?.requestFocus()
            }
            5 -> {
                val vh = this.activity.binding.channelList
                    .findViewHolderForAdapterPosition(0)
                vh?.itemView?.requestFocus()
            }
            else -> this.activity.scrollToChannel(0)
        }
    }
}
