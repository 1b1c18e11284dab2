/*
 * Channel list, per-channel guide and stream URL endpoints. allChannelsAndCategories and stream
 * return the body directly, so a non-2xx answer throws HttpException. guide instead returns the
 * Response and leaves the status check to the caller.
 */
package br.cdn.tv.br.stbnative.data.remote

import br.cdn.tv.br.stbnative.data.model.CategoriesResponse
import br.cdn.tv.br.stbnative.data.model.ProgramResponse
import br.cdn.tv.br.stbnative.data.remote.responses.StreamResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ChannelApi {
    @GET("channels")
    suspend fun allChannelsAndCategories(@Query("token") query: String): List<CategoriesResponse>

    @GET("guide/{channelId}")
    suspend fun guide(
        @Path("channelId") channelId: String,
        @Query("start") start: String,
        @Query("end") end: String,
        @Query("timezone") timezone: String
    ): Response<List<ProgramResponse>>

    @GET("stream/{channelId}")
    suspend fun stream(@Path("channelId") channelId: Int, @Query("token") token: String): StreamResponse
}
