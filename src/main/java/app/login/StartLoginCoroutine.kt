/*
 * Collects the login view model's authEvents on the main dispatcher, sending each event to
 * LoginEventCollector in mode 1.
 */
package app.login

import br.cdn.tv.br.stbnative.presentation.auth.LoginActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun LoginActivity.startLogin() = withContext(Dispatchers.Main) {
    loginViewModel().authEvents.collect(LoginEventCollector(this@startLogin, 1))
}
