package actions

import android.view.View
import br.cdn.tv.br.stbnative.presentation.auth.LoginActivity

/**
 * Only kind 22 does anything; the target must then be a LoginActivity, or the cast throws.
 */
class RunnableAction(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            // Provider search timeout: hide the spinner and give the login button back
            22 -> {
                val activity = target as LoginActivity
                activity.binding.progressBar.visibility = View.GONE
                activity.binding.loginButton.visibility = View.VISIBLE
            }
        }
    }
}
