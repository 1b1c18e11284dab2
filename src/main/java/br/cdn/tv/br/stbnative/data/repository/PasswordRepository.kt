package br.cdn.tv.br.stbnative.data.repository

import retrofit2.Retrofit

/** The adult (parental) password's repository; the password itself comes with the token renewal (AuthRenewResponseDTO.parental). */
class PasswordRepository(private val retrofit: Retrofit)
