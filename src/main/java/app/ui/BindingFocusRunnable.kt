/*
 * Runnable that moves focus in the categories grid to the activity's categoryPosition, reading
 * that position when it runs rather than when it is created.
 */
package app.ui

import databinding.MainBinding
import br.cdn.tv.br.stbnative.presentation.MainActivity

class BindingFocusRunnable(
    private val binding: MainBinding,
    private val activity: MainActivity,
    // Selects whether to focus the item or scroll the list to it
    private val type: Int
) : Runnable {

    override fun run() {
        // Type 1 scrolls the grid to that position and focuses the whole grid; type 0 and any
        // other value focus that row's item view, and do nothing if the row has no view holder
        // yet.
        when (type) {
            0 -> {
                val vh = binding.categoriesGrid
                    .findViewHolderForAdapterPosition(this.activity.categoryPosition)
                vh?.itemView?.requestFocus()
            }
            1 -> {
                val pos = this.activity.categoryPosition
                val list = binding.categoriesGrid
                list.scrollToPosition(pos)
                list.requestFocus()
            }
            else -> {
                val vh = binding.categoriesGrid
                    .findViewHolderForAdapterPosition(this.activity.categoryPosition)
                vh?.itemView?.requestFocus()
            }
        }
    }
}
