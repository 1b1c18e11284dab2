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
                // Both kinds do the same thing. The animated value must be an Int width in pixels,
                // and setLayoutParams must be called again to trigger a new layout.
                val startCode = animation.animatedValue as Int
                val layoutParams0 = activity.navBar.getLayoutParams()
                val layoutParams = layoutParams0
                layoutParams.width = startCode
                activity.navBar.setLayoutParams(layoutParams)
            }

            else -> {
                val startCode = animation.animatedValue as Int
                val layoutParams0 = activity.navBar.getLayoutParams()
                val layoutParams1 = layoutParams0
                layoutParams1.width = startCode
                activity.navBar.setLayoutParams(layoutParams1)
            }
        }
    }
}
