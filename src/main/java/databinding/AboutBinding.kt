/*
 * Holds about.xml's root and its three text views, looked up once when inflate runs.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import br.cdn.tv.br.stbnative.R

/**
 * View binding of about.xml (AboutFragment).
 */
class AboutBinding private constructor(
    val root: View,
    val labelText: TextView,
    val ramText: TextView,
    val androidText: TextView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): AboutBinding {
            // Inflating with attachToParent false still takes layout params from the parent, and
            // the view is added by hand only when asked.
            val root = inflater.inflate(R.layout.about, parent, false)
            if (attachToParent) parent?.addView(root)
            return AboutBinding(
                root,
                root.findViewById(R.id.labelText),
                root.findViewById(R.id.ramText),
                root.findViewById(R.id.androidText)
            )
        }
    }
}
