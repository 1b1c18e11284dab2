/*
 * Suspends collecting the providers flow, sending each state to LoginEventCollector in mode 0.
 */
package app.login

import br.cdn.tv.br.stbnative.presentation.auth.LoginActivity

suspend fun LoginActivity.observeProviders() {
    providersViewModelLazy.value.providers.collect(LoginEventCollector(this, 0))
}
