package br.cdn.tv.br.stbnative.data.repository

import br.cdn.tv.br.stbnative.data.remote.VodApi
import br.cdn.tv.br.stbnative.data.remote.responses.VODFullInfo
import br.cdn.tv.br.stbnative.utils.Resource
import java.io.IOException

class VodRepository(private val api: VodApi) {
    /** The metadata (seasons and episodes) of the VOD [vodId]; [title] is matched by the caller. */
    suspend fun getMetadata(vodId: String, title: String, token: String): Resource<VODFullInfo> = try {
        val response = api.metadata(vodId)
        val body = response.body()
        // A 2xx with no body still counts as an error, reported by its code, e.g. "HTTP 204".
        if (response.isSuccessful && body != null) Resource.Success(body) else Resource.Error("HTTP ${response.code()}")
    } catch (e: IOException) {
        // Only network failures reach here; HTTP error codes arrive as a Response and never throw.
        Resource.Error(e.message ?: "An unknown error occurred.")
    }
}
