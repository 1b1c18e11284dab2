/*
 * Delayed UI actions picked by mode: 0 closes the drawer and restores full content alpha, 1 ends
 * the double-back window, and any other mode handles a back press.
 */
package app.player2

import android.os.Handler
import br.cdn.tv.br.stbnative.R
import kotlin.system.exitProcess

class PlayerRunnable(
    private val fragment: PlayerFragment,
    private val mode: Int,
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                val mainActivity = fragment.mainActivity
                mainActivity.closeDrawer()
                mainActivity.binding.content.alpha = 1.0F
            }
            1 -> fragment.backPressedOnce = false
            else -> {
                val mainActivity = fragment.mainActivity

                // With the child menu showing, index 0 selected and the drawer open, back only
                // closes the drawer.
                if (mainActivity.isChildMenuVisible()) {
                    if (mainActivity.selectedIndex == 0 &&
                        mainActivity.isDrawerOpen())
                    {
                        mainActivity.closeDrawer()
                        return
                    }
                }
                // A second back within the 2 s window finishes the activity and ends the process;
                // the first press arms the window, and mode 1 closes it after 2000 ms.
                if (fragment.backPressedOnce) {
                    fragment.requireActivity().finish()
                    exitProcess(-1)
                }
                fragment.backPressedOnce = true
                val message = fragment.getString(R.string.push_back_to_update)
                message.showSnack(fragment.playerBinding.rootLayout)
                Handler()
                    .postDelayed(PlayerRunnable(fragment, 1), 2000)
                return
            }
        }
    }
}
