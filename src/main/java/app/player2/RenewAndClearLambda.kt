/*
 * Renews the session token with the fragment's stored token and refresh token; only on success it
 * deletes all stored channels, then on the main thread wipes preferences and sends the user to
 * LoginActivity.
 */
package app.player2

import android.util.Log
import app.login.AuthService
import br.cdn.tv.br.stbnative.presentation.auth.LoginActivity
import br.cdn.tv.br.stbnative.utils.Status
import android.content.Intent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RenewAndClearLambda(
    private val authService: AuthService,
    private val fragment: RenewTokenFragment,
) {
    suspend fun run() {
        val response = authService.renewToken(fragment.token.toString(), fragment.refreshToken.toString())
        val sTag = "PlayerFragment"
        when (response.status) {
            Status.SUCCESS -> {
                fragment.channelRepository.deleteAll()
            }
            else -> {
                // Any non-success status is logged and leaves channels, preferences and screen
                // untouched.
                Log.i(sTag, response.message.toString())
                return
            }
        }
        withContext(Dispatchers.Main) {
            fragment.pref.edit().clear().apply()
            val userIntent = Intent(fragment.requireContext(), LoginActivity::class.java).apply {
                // CLEAR_TASK with NEW_TASK makes LoginActivity the only activity in a fresh task.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            }
            fragment.startActivity(userIntent)
            fragment.onDestroy()
        }
    }
}
