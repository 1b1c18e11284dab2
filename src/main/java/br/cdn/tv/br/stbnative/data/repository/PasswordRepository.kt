package br.cdn.tv.br.stbnative.data.repository

import retrofit2.Retrofit

/** The adult (parental) password is the one the token renewal answers with (AuthRenewResponseDTO.parental). */
class PasswordRepository(private val retrofit: Retrofit) {
    fun matches(password: String, parental: String?) = parental != null && password == parental
}
