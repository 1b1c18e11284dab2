/*
 * Suspends while the view model's authRepository authenticates the given AuthDTO, and returns that
 * call's result.
 */
package app.login

import br.cdn.tv.br.stbnative.presentation.auth.AuthDTO
import br.cdn.tv.br.stbnative.presentation.auth.LoginViewModel

suspend fun LoginViewModel.authenticateRequest(authDTO: AuthDTO) = authRepository.authenticate(authDTO)
