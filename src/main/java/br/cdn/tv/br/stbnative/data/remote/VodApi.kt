/*
 * VOD catalogue, item metadata, purchase state and server time, each returned as a raw Response.
 * All calls except time send the access token as the query parameter token; time sends the refresh
 * token as rtoken.
 */
package br.cdn.tv.br.stbnative.data.remote

import br.cdn.tv.br.stbnative.data.remote.responses.PurchaseInfo
import br.cdn.tv.br.stbnative.data.remote.responses.TimestampResponse
import br.cdn.tv.br.stbnative.data.remote.responses.VODFullInfo
import br.cdn.tv.br.stbnative.data.remote.responses.VodCategory
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface VodApi {
    @GET("vod")
    suspend fun all(@Query("token") token: String): Response<List<VodCategory>>

    /**
     * A null name or token is left out of the query string.
     */
    @GET("vod/metadata")
    suspend fun metadata(@Query("name") name: String?, @Query("token") token: String? = null): Response<VODFullInfo>

    @GET("vod/purchase")
    suspend fun purchase(@Query("name") name: String, @Query("token") token: String): Response<PurchaseInfo>

    @GET("time")
    suspend fun time(@Query("rtoken") rtoken: String): Response<TimestampResponse>
}
