/*
 * Sends the token renewal, refresh and logout requests and turns each Retrofit response into a
 * ResourceSuccessError. Every public method goes through call, so callers get a result object
 * instead of handling HTTP codes themselves. The two renewToken overloads differ only in the body:
 * one sends the refresh token alone, the other sends both tokens.
 */
package app.login

import android.content.Context
import android.content.SharedPreferences
import br.cdn.tv.br.stbnative.data.di.NetworkModule
import br.cdn.tv.br.stbnative.data.di.manager.BaseUrlManager
import br.cdn.tv.br.stbnative.data.remote.AuthApi
import br.cdn.tv.br.stbnative.utils.ResourceSuccessError
import com.google.gson.JsonParser
import retrofit2.Response
import java.io.IOException

/**
 * Token calls against the session's base URL (BaseUrlManager's: the stored "baseUrl", else the configured one). A
 * failure carries the server's message on 401 and
 * "Ocorreu um erro inesperado!" on a network failure or any other answer.
 */
class AuthService(context: Context, prefs: SharedPreferences) {
    /**
     * The base URL is read once, when the service is constructed; a base URL stored after that
     * needs a new AuthService.
     */
    private val api = NetworkModule.buildRetrofit(BaseUrlManager(context).baseUrl).create(AuthApi::class.java)

    suspend fun renewToken(token: String) = call { api.renew(mapOf("rtoken" to token)) }

    suspend fun renewToken(token: String, refreshToken: String) = call { api.renew(mapOf("token" to token, "rtoken" to refreshToken)) }

    suspend fun refreshToken(token: String) = call { api.refresh(mapOf("token" to token)) }

    suspend fun logout(accessToken: String, refreshToken: String) = call { api.logout(mapOf("token" to accessToken, "rtoken" to refreshToken)) }

    /**
     * Only IOException becomes an error result; any other exception thrown by request() reaches
     * the caller.
     */
    private suspend fun <T> call(request: suspend () -> Response<T>): ResourceSuccessError<T> = try {
        val response = request()
        when {
            // Any 2xx counts as success, and the body is passed on as Retrofit returns it.
            response.isSuccessful -> ResourceSuccessError.success(response.body())
            response.code() == 401 -> ResourceSuccessError.error(serverMessage(response) ?: UNEXPECTED)
            else -> ResourceSuccessError.error(UNEXPECTED)
        }
    } catch (e: IOException) {
        ResourceSuccessError.error(UNEXPECTED)
    }

    /**
     * Expects an error body such as {"message": "..."}; a missing body, non-JSON text or a missing
     * or non-string field makes runCatching yield null, so call falls back to UNEXPECTED.
     */
    private fun serverMessage(response: Response<*>) = runCatching {
        JsonParser.parseString(response.errorBody()?.string()).asJsonObject.get("message").asString
    }.getOrNull()

    private companion object {
        const val UNEXPECTED = "Ocorreu um erro inesperado!"
    }
}
