package br.cdn.tv.br.stbnative.presentation.compose.confirmEmail

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.data.repository.AuthRepository

/**
 * State of the e-mail confirmation screen: the request naming the account's stored e-mail.
 */
class EmailConfirmViewModel(val authRepository: AuthRepository, private val appContext: Context) : ViewModel() {
    /**
     * Must be set before message() is called, or that call throws.
     */
    lateinit var preferences: SharedPreferences

    fun message(): String = appContext.getString(R.string.email_confirm_message, preferences.getString("email", ""))
}
