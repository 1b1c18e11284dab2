package br.cdn.tv.br.stbnative.data.repository

import br.cdn.tv.br.stbnative.data.remote.AuthApi
import br.cdn.tv.br.stbnative.presentation.auth.AuthDTO

/**
 * The raw answers of the auth endpoints: 2xx carries the body; 401 wrong credentials or revoked
 * token, 403 blocked, 5xx server fault. A network failure throws an IOException.
 */
class AuthRepository(private val api: AuthApi) {
    /**
     * Returns the Response untouched; callers read the status code.
     */
    suspend fun authenticate(dto: AuthDTO) = api.login(dto)

    /**
     * Both renew and device registration expect the single key "rtoken".
     */
    suspend fun renew(rtoken: String) = api.renew(mapOf("rtoken" to rtoken))

    suspend fun registerDevice(rtoken: String) = api.registerDevice(mapOf("rtoken" to rtoken))
}
