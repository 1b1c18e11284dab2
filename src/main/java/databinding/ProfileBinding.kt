/*
 * Inflates the profile layout and holds its root, user-name text and logout button, each found by
 * id once, so callers can skip findViewById.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import br.cdn.tv.br.stbnative.R

/**
 * View binding of profile.xml (ProfileFragment).
 */
class ProfileBinding private constructor(
    val root: View,
    val textUserName: TextView,
    val buttonLogout: Button
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ProfileBinding {
            val root = inflater.inflate(R.layout.profile, parent, false)
            // With a null parent the root stays detached, even when attaching is asked for.
            if (attachToParent) parent?.addView(root)
            return ProfileBinding(root, root.findViewById(R.id.textUserName), root.findViewById(R.id.buttonLogout))
        }
    }
}
