/*
 * Focus-change listener for MainActivity whose type picks one behaviour. When the category grid or
 * the channel list gains focus, it is reset to its top and a MainFocusRunnable is posted to focus
 * the first item. The title text switches between black and white. Each of three navigation
 * buttons swaps its icon and text colour while starting or cancelling the activity's load job, and
 * any type above 4 is handled as the third button.
 */
package app.ui

import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.presentation.MainActivity

class MainFocusListener(
    private val activity: MainActivity,
    // Selects which view's focus handling this instance performs
    private val type: Int
) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        when (type) {
            // Scrolling first and then posting the focus request lets the grid lay out position 0
            // before MainFocusRunnable type 2 looks up its view holder, which is null while the
            // row is not laid out.
            0 -> {
                if (hasFocus) {
                    this.activity.binding.categoriesGrid.scrollToPosition(0)
                    this.activity.binding.categoriesGrid.post(MainFocusRunnable(this.activity, 2))
                }
            }
            1 -> {
                val binding = this.activity.binding
                if (hasFocus) {
                    // Black text while focused and white otherwise, the same scheme the navigation
                    // buttons use.
                    binding.titleText.setTextColor(Color.BLACK)
                } else {
                    binding.titleText.setTextColor(Color.WHITE)
                }
            }
            2 -> {
                if (hasFocus) {
                    // The same scroll-then-post pattern for the channel list; MainFocusRunnable
                    // type 5 focuses channel position 0.
                    this.activity.binding.channelList.scrollToPosition(0)
                    this.activity.binding.channelList.post(MainFocusRunnable(this.activity, 5))
                }
            }
            3 -> {
                val binding = this.activity.binding
                if (hasFocus) {
                    // Gaining focus starts the activity's load job and losing it cancels the job;
                    // all three navigation buttons use this pairing.
                    this.activity.startLoadJob()
                    // The focused and unfocused icons are different drawables; each is set as the
                    // start drawable at its intrinsic size, with no top, end or bottom drawable.
                    binding.firstNavButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ContextCompat.getDrawable(this.activity, R.drawable.agents_online_green), null, null, null
                    )
                    this.activity.binding.firstNavButton.setTextColor(Color.BLACK)
                } else {
                    this.activity.cancelLoad()
                    binding.firstNavButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ContextCompat.getDrawable(this.activity, R.drawable.agents_online), null, null, null
                    )
                    this.activity.binding.firstNavButton.setTextColor(Color.WHITE)
                }
            }
            4 -> {
                val binding = this.activity.binding
                if (hasFocus) {
                    this.activity.startLoadJob()
                    // Bell icons for this button: white when focused, dark otherwise.
                    binding.secondNavButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ContextCompat.getDrawable(this.activity, R.drawable.bell_white), null, null, null
                    )
                    this.activity.binding.secondNavButton.setTextColor(Color.BLACK)
                } else {
                    this.activity.cancelLoad()
                    binding.secondNavButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ContextCompat.getDrawable(this.activity, R.drawable.bell_dark), null, null, null
                    )
                    this.activity.binding.secondNavButton.setTextColor(Color.WHITE)
                }
            }
            else -> {
                val binding = this.activity.binding
                if (hasFocus) {
                    this.activity.startLoadJob()
                    // Gear icons for this button: white when focused, dark otherwise.
                    binding.thirdNavButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ContextCompat.getDrawable(this.activity, R.drawable.gear_white), null, null, null
                    )
                    this.activity.binding.thirdNavButton.setTextColor(Color.BLACK)
                } else {
                    this.activity.cancelLoad()
                    binding.thirdNavButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ContextCompat.getDrawable(this.activity, R.drawable.gear_dark), null, null, null
                    )
                    this.activity.binding.thirdNavButton.setTextColor(Color.WHITE)
                }
            }
        }
    }
}
