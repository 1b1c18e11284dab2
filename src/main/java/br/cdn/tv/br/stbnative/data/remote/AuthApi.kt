/*
 * Retrofit declarations of the login, token renew and refresh, logout and device-registration
 * calls. Each returns the raw Response, so the caller reads the status code itself instead of
 * getting an HttpException. The Gson converter sends the map bodies as JSON objects.
 */
package br.cdn.tv.br.stbnative.data.remote

import br.cdn.tv.br.stbnative.presentation.auth.AuthDTO
import br.cdn.tv.br.stbnative.presentation.auth.AuthResponseDTO
import br.cdn.tv.br.stbnative.presentation.auth.renew.AuthRenewResponseDTO
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthApi {
    @POST("auth/login")
    suspend fun login(@Body dto: AuthDTO): Response<AuthResponseDTO>

    /** Body {"rtoken"}. */
    @POST("auth/renew")
    suspend fun renew(@Body body: Map<String, String>): Response<AuthRenewResponseDTO>

    /** Body {"token"}. */
    @POST("auth/refresh")
    suspend fun refresh(@Body body: Map<String, String>): Response<AuthRenewResponseDTO>

    /** Body {"token", "rtoken"}. */
    @POST("auth/logout")
    suspend fun logout(@Body body: Map<String, String>): Response<Unit>

    /** Body {"rtoken"}. */
    @POST("device/register")
    suspend fun registerDevice(@Body body: Map<String, String>): Response<Unit>
}
