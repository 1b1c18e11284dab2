/*
 * Runs one of several VodActivity UI steps, chosen by kind. Kind 0 hides loading and shows the nav
 * bar and content, and kind 2 does the reverse. Kind 1 clears isBusy before restoring the layout.
 * Kind 3 animates the three nav buttons, and other values expand the menu.
 */
package app.ui

import android.view.View
import br.cdn.tv.br.stbnative.presentation.VodActivity

class VodActivityRunnable(
    val activity: VodActivity,
    val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                activity.loading.setVisibility(View.GONE)
                activity.navBar.setVisibility(View.VISIBLE)
                activity.fragmentContainer.setVisibility(View.VISIBLE)
            }

            1 -> {
                activity.isBusy = false
                activity.restoreLayout()
            }

            2 -> {
                activity.loading.setVisibility(View.VISIBLE)
                activity.navBar.setVisibility(View.GONE)
                activity.fragmentContainer.setVisibility(View.GONE)
            }

            3 -> {
                // The three calls differ only in their numeric argument, which grows by 20 per
                // button, from 300 to 340.
                VodActivity.animateView(activity.btnHome, false, 300L)
                VodActivity.animateView(activity.btnSearch, false, 320L)
                VodActivity.animateView(activity.btnTv, false, 340L)
            }

            else -> {
                activity.expandMenu()
            }
        }
    }
}
