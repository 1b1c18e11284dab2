package app.player2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import br.cdn.tv.br.stbnative.R

/**
 * Shown in place of the category when it has no channels.
 */
class NoChannelsFragment : Fragment() {
    /**
     * Only inflates the layout; it keeps no state and takes no arguments.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.no_channels, container, false)
}
