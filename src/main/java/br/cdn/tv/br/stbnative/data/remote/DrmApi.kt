/*
 * Gets the DRM answer for an access token as a raw Response, leaving the status check to the
 * caller.
 */
package br.cdn.tv.br.stbnative.data.remote

import br.cdn.tv.br.stbnative.data.remote.responses.DrmResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface DrmApi {
    @GET("drm")
    suspend fun drm(@Query("token") token: String): Response<DrmResponse>
}
