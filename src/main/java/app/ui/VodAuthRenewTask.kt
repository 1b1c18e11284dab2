/*
 * Refreshes the auth token and routes the VodActivity by the outcome. Success saves any returned
 * user data as JSON and opens home. An error bumps the counter the caller passes in, so failures
 * add up across runs.
 */
package app.ui

import android.content.SharedPreferences
import app.login.AuthService
import br.cdn.tv.br.stbnative.presentation.VodActivity
import br.cdn.tv.br.stbnative.presentation.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.utils.Status
import com.google.gson.GsonBuilder
import kotlin.jvm.internal.Ref

class VodAuthRenewTask(
    private val repository: AuthService,
    private val token: String?,
    private val activity: VodActivity,
    private val counter: Ref.IntRef,
    private val editor: SharedPreferences.Editor
) {

    suspend fun run() {
        // token must be non-null; the !! throws NullPointerException otherwise.
        val result = repository.refreshToken(token!!)
        val status = result.status

        when (status) {
            Status.SUCCESS -> {
                val userData = result.data
                // Null data skips the save but still opens home.
                if (userData != null) {
                    val userDataJson = GsonBuilder().create().toJson(userData, AuthRenewResponseDTO::class.java)
                    editor.putString("userData", userDataJson)
                    editor.apply()
                }

                activity.openHome()
            }

            Status.ERROR -> {
                // Tenta novamente até a terceira falha, depois fecha a tela
                if (++counter.element >= 3) {
                    activity.finish()
                } else {
                    activity.expandMenu()
                }
            }

            else -> {}
        }
    }
}
