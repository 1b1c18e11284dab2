/*
 * Applies each animated Int value as the width of the VodActivity navBar, resizing the bar frame
 * by frame; both kind branches do the same.
 */
package app.ui

import android.animation.ValueAnimator
import br.cdn.tv.br.stbnative.presentation.VodActivity

class NavBarWidthAnimator(
    val activity: VodActivity,
    val kind: Int
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            0 -> {
                val width = animation.animatedValue as Int
                val layoutParams = activity.navBar.getLayoutParams()
                layoutParams.width = width
                // Setting the params back requests a new layout, so the width change takes effect.
                activity.navBar.setLayoutParams(layoutParams)
            }

            else -> {
                val width = animation.animatedValue as Int
                val layoutParams = activity.navBar.getLayoutParams()
                layoutParams.width = width
                activity.navBar.setLayoutParams(layoutParams)
            }
        }
    }
}
