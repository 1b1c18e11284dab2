/*
 * Callback whose mode selects the job: mode 0 settles the drawer and channel list, mode 1 applies
 * a Drawable as player artwork, and other modes close an open drawer when given true. Both drawer
 * paths restore the channel list and reset the category position to 0 when the channel list is
 * non-empty.
 */
package app.player2

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Handler
import android.view.View
import androidx.core.view.GravityCompat
import androidx.lifecycle.lifecycleScope
import br.cdn.tv.br.stbnative.presentation.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import util.ContextUtil

class
PlayerCallbacks(
    private val fragment: PlayerFragment,
    private val mode: Int,
) : (Any?) -> Unit {
    override fun invoke(what: Any?) {
        when (mode) {
        0 -> {
            val mainActivity = fragment.mainActivity
            // Entered during a channel move, with the drawer closed, or with the child menu
            // visible; an open drawer with neither child menu nor move is simply closed.
            if (fragment.changingChannelPositionFlag ||
                !mainActivity.isDrawerOpen() ||
                mainActivity.isChildMenuVisible()
            ) {
                if (!mainActivity.binding.channelList.isFocused()) {
                    // Refocusing applies only with no move in progress, selectedIndex above 0 and
                    // the child menu visible in an open drawer; all other cases rebuild the list.
                    if (!fragment.changingChannelPositionFlag &&
                        mainActivity.selectedIndex > 0 &&
                        mainActivity.binding.childMenu.visibility ==
                                View.VISIBLE &&
                        mainActivity.isDrawerOpen()
                    ) {
                        mainActivity.focusChannelList()
                    } else {
                        fragment.restoreChannelList()
                        if (fragment.playerViewModel.channelsState
                                .value.second.isNotEmpty()
                        ) {
                            mainActivity.categoryPosition = 0
                        }
                        // After 300 ms PlayerRunnable mode 2 either closes the drawer or runs the
                        // double-back exit check.
                        Handler().postDelayed(PlayerRunnable(fragment, 2), 300)
                    }
                } else {
                    mainActivity.closeDrawer()
                }
            } else {
                mainActivity.closeDrawer()
            }
        }
        1 -> {
            // When no drawable is given, the player background is left transparent.
            if (what != null) fragment.exoView.defaultArtwork = (what as Drawable)
            else fragment.exoView.setBackgroundColor(Color.TRANSPARENT)
        }
        else -> {
            if (what == true) {
                fragment.lifecycleScope.launch(Dispatchers.Main) {
                    val activity = ContextUtil.findActivity(fragment.context) as? MainActivity
                    // The !! throws if the fragment's context does not resolve to a MainActivity.
                    val drawer = activity!!.binding.drawerLayout
                    if (drawer.isDrawerOpen(GravityCompat.START)) {
                        fragment.restoreChannelList()
                        if (fragment.playerViewModel.channelsState.value.second.isNotEmpty())
                            fragment.mainActivity.categoryPosition = 0
                        fragment.mainActivity.closeDrawer()
                    }
                }
            }
        }
        }
    }
}
