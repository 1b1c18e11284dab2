/*
 * Lists the providers; because the body is returned unwrapped, a non-2xx answer throws
 * HttpException.
 */
package br.cdn.tv.br.stbnative.data.remote

import br.cdn.tv.br.stbnative.data.remote.responses.ProviderDTO
import retrofit2.http.GET

interface ProvidersApi {
    @GET("providers")
    suspend fun providers(): List<ProviderDTO>
}
