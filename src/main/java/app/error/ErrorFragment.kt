/*
 * Shows a centred, full-screen error message built in code rather than from a layout: a single
 * TextView carries the generic error text and the error colours.
 */
package app.error

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import br.cdn.tv.br.stbnative.R

/**
 * Full-screen message shown when the session could not be renewed.
 */
class ErrorFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The TextView is the whole view, so centre gravity centres the text on the screen;
        // textSize 22f is in sp, the TextView default unit.
        return TextView(requireContext()).apply {
            text = getString(R.string.generic_screen_error_body)
            gravity = Gravity.CENTER
            textSize = 22f
            setTextColor(ContextCompat.getColor(context, R.color.error_screen_text))
            setBackgroundResource(R.color.error_screen_background)
        }
    }
}
