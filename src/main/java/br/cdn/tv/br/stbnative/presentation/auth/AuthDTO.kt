/*
 * Credentials that LoginViewModel.login passes to authenticateRequest.
 */
package br.cdn.tv.br.stbnative.presentation.auth

data class AuthDTO(val email: String, val password: String)
