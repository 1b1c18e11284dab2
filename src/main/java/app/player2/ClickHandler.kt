package app.player2

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.login.AuthService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Kind 11 is the close button of RenewTokenFragment: renew, clear and go back to login.
 */
class ClickHandler(
    private val fragment: RenewTokenFragment,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            // Runs on IO in the fragment's lifecycle scope, so leaving the fragment cancels the
            // renewal. Other kinds do nothing.
            11 -> fragment.lifecycleScope.launch(Dispatchers.IO) {
                RenewAndClearLambda(AuthService(fragment.requireContext(), fragment.pref), fragment).run()
            }
        }
    }
}
