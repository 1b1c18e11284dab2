/*
 * Dispatches a click by the action code fixed at construction. Action 0 opens ProfileActivity and
 * 1 opens VodActivity. Action 2 prepares the container and, from API 26, swaps in a PanelFragment.
 * Any other value returns to the channel list: it shows the list, hides the player and empty
 * views, scrolls, and posts focus runnables.
 */
package app.ui

import android.content.Intent
import android.os.Build
import android.view.View
import androidx.leanback.widget.VerticalGridView
import app.panel.PanelFragment
import br.cdn.tv.br.stbnative.presentation.MainActivity
import br.cdn.tv.br.stbnative.presentation.VodActivity
import br.cdn.tv.br.stbnative.presentation.profile.ProfileActivity

class MainClickListener(val activity: MainActivity, val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                activity.startActivity(Intent(activity, ProfileActivity::class.java))
            }
            1 -> {
                activity.startActivity(Intent(activity, VodActivity::class.java))
            }
            2 -> {
                activity.prepareContainer()
                // Below API 26 only prepareContainer runs, so no panel fragment is shown.
                if (Build.VERSION.SDK_INT >= 26) {
                    val transaction = activity.getSupportFragmentManager().beginTransaction()
                    transaction.replace(activity.binding.fragmentContainer.getId(), PanelFragment()).commit()
                }
            }
            else -> {
                val binding = activity.binding
                binding.channelListContainer.setVisibility(View.VISIBLE)
                binding.playerContainer.setVisibility(View.GONE)
                binding.emptyView.setVisibility(View.GONE)
                // Once a category has filled the channel list, it shows again in place of the main menu.
                if (binding.channelList.adapter != null) {
                    binding.mainMenu.setVisibility(View.GONE)
                    binding.childMenu.setVisibility(View.VISIBLE)
                }
                // Scrolls to categoryPosition and posts ChannelGridRunnable kind 2, then scrolls
                // to selectedChannelIndex; the posted runnables run later on the UI thread, after
                // this handler returns.
                val channelList: VerticalGridView = binding.channelList
                channelList.requestFocus()
                channelList.scrollToPosition(activity.categoryPosition)
                channelList.post(ChannelGridRunnable(binding, activity, 2))

                activity.binding.channelList.scrollToPosition(activity.selectedChannelIndex)
                activity.binding.channelList.post(MainFocusRunnable(activity, 4))
            }
        }
    }
}
