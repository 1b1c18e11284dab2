/*
 * Makes the given text view visible when the animation it listens to starts; the end, cancel and
 * repeat callbacks do nothing.
 */
package app.ui

import android.animation.Animator
import android.view.View
import android.widget.TextView

class ViewShowListener(val view: TextView) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
        view.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {
    }
}
