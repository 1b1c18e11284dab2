package unnamed

import br.cdn.tv.br.stbnative.presentation.auth.AuthResponseDTO

/**
 * Steps of a login attempt, emitted by LoginViewModel.authEvents.
 */
sealed class AuthEvent

/**
 * Events other than success are singletons with no data; only success carries the response.
 */
object AuthEventLoading : AuthEvent()

data class AuthEventSuccess(val dto: AuthResponseDTO) : AuthEvent()

// Wrong password or unknown e-mail
object AuthEventInvalidCredentials : AuthEvent()

object AuthEventBlocked : AuthEvent()

object AuthEventNoNetwork : AuthEvent()

object AuthEventServerError : AuthEvent()
