/*
 * Holds player.xml's root and the player, status, progress, overlay and channel-input views used
 * by PlayerFragment. All are looked up once in inflate.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.media3.ui.PlayerView
import br.cdn.tv.br.stbnative.R

/**
 * View binding of player.xml: the live-TV screen of PlayerFragment.
 */
class PlayerBinding private constructor(
    val root: View,
    val rootLayout: RelativeLayout,
    val playerView: PlayerView,
    val statusText: TextView,
    val progressBar: ProgressBar,
    val overlayContainer: RelativeLayout,
    val channelInput: TextView,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PlayerBinding {
            // Inflated without attaching so that layout params come from the parent; it is added
            // only when attachToParent is true.
            val root = inflater.inflate(R.layout.player, parent, false)
            if (attachToParent) parent?.addView(root)
            return PlayerBinding(
                root,
                root.findViewById(R.id.rootLayout),
                root.findViewById(R.id.playerView),
                root.findViewById(R.id.statusText),
                root.findViewById(R.id.progressBar),
                root.findViewById(R.id.overlayContainer),
                root.findViewById(R.id.channelInput),
            )
        }
    }
}
