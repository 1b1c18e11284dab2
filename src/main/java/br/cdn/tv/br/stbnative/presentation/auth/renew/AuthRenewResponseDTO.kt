/*
 * Renewed session: the access token, its timing values, and the parental and rating settings.
 */
package br.cdn.tv.br.stbnative.presentation.auth.renew

data class AuthRenewResponseDTO(
    val token: String,
    val expire: Long,
    val lifetime: Long,
    val economic: Boolean,
    val parental: String?,
    val rating: Int
)
