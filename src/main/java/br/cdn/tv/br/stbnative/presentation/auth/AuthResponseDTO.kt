/*
 * Login reply; its rtoken is renewed before success is reported.
 */
package br.cdn.tv.br.stbnative.presentation.auth

data class AuthResponseDTO(val rtoken: String?, val name: String?, val email: String?, val validatedEmail: Boolean?)
