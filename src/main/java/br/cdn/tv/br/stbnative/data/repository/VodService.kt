/*
 * Runs VOD requests and folds each answer into a ResourceSuccessError. The Retrofit is built once
 * per instance from the configured BASE_URL. token, however, is read again from preferences on
 * every call, so a newly stored userData token is used without a new instance.
 */
package br.cdn.tv.br.stbnative.data.repository

import android.content.SharedPreferences
import br.cdn.tv.br.stbnative.data.di.NetworkModule
import br.cdn.tv.br.stbnative.data.remote.VodApi
import br.cdn.tv.br.stbnative.presentation.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.utils.Config
import br.cdn.tv.br.stbnative.utils.PrefUtil
import br.cdn.tv.br.stbnative.utils.ResourceSuccessError
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum
import retrofit2.Response
import java.io.IOException

/** VOD calls against the configured base URL, with the access token stored under "userData". */
class VodService(config: Config, private val prefs: SharedPreferences) {
    private val api = NetworkModule.buildRetrofit(config[PropertiesEnum.BASE_URL]).create(VodApi::class.java)

    /**
     * Empty string when no userData is stored or it lacks a token.
     */
    private val token: String
        get() = PrefUtil.getObjectFromSharedPreferences(prefs, "userData", AuthRenewResponseDTO::class.java)?.token ?: ""

    suspend fun all() = call { api.all(token) }

    suspend fun vodMetadata(name: String?) = call { api.metadata(name, token) }

    suspend fun purchaseInfo(name: String) = call { api.purchase(name, token) }

    suspend fun getServerTimestamp(rtoken: String) = call { api.time(rtoken) }.data?.timestamp

    /**
     * A 2xx answer gives success with its body, which may be null. Other statuses and IOException
     * give the same generic error, and other exceptions propagate.
     */
    private suspend fun <T> call(request: suspend () -> Response<T>): ResourceSuccessError<T> = try {
        val response = request()
        if (response.isSuccessful) ResourceSuccessError.success(response.body())
        else ResourceSuccessError.error("Ocorreu um erro inesperado!")
    } catch (e: IOException) {
        ResourceSuccessError.error("Ocorreu um erro inesperado!")
    }
}
