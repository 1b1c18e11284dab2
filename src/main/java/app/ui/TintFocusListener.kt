/*
 * Focus listener for MainActivity's title. On focus it starts the load job, tints the icon white
 * and makes the text black; on focus loss it cancels the job, tints the icon yellow and makes the
 * text white.
 */
package app.ui

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import databinding.MainBinding
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.presentation.MainActivity

class TintFocusListener(
    private val activity: MainActivity,
    private val originalIcon: Drawable?,
    private val binding: MainBinding
) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        val title = binding.titleText
        if (hasFocus) {
            this.activity.startLoadJob()
            DrawableCompat.setTint(originalIcon!!, ContextCompat.getColor(this.activity, R.color.white))
            title.setTextColor(Color.BLACK)
        } else {
            this.activity.cancelLoad()
            DrawableCompat.setTint(originalIcon!!, ContextCompat.getColor(this.activity, R.color.yellow))
            title.setTextColor(Color.WHITE)
        }
        // The tinted icon is set again after every change, so the title shows it on the start side
        // at its intrinsic size in both focus states.
        title.setCompoundDrawablesWithIntrinsicBounds(originalIcon, null, null, null)
    }
}
