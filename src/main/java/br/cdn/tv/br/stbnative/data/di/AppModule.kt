/*
 * Plain factory functions that build the data-layer repositories and Retrofit service interfaces;
 * the AppModule_* provider factories call them through AppModule.INSTANCE. AuthRepository and
 * DRMRepository get a service created from the Retrofit passed in, PasswordRepository keeps the
 * Retrofit itself, and VodRepository and ProviderRepository take an already built API, which
 * provideVodApi and provideProvidersApi make.
 */
package br.cdn.tv.br.stbnative.data.di

import android.content.Context
import android.content.SharedPreferences
import br.cdn.tv.br.stbnative.data.remote.AuthApi
import br.cdn.tv.br.stbnative.data.remote.DrmApi
import br.cdn.tv.br.stbnative.data.remote.ProvidersApi
import br.cdn.tv.br.stbnative.data.remote.VodApi
import br.cdn.tv.br.stbnative.data.repository.AuthRepository
import br.cdn.tv.br.stbnative.data.repository.DRMRepository
import br.cdn.tv.br.stbnative.data.repository.PasswordRepository
import br.cdn.tv.br.stbnative.data.repository.ProviderRepository
import br.cdn.tv.br.stbnative.data.repository.VodRepository
import br.cdn.tv.br.stbnative.utils.Config
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum
import okhttp3.OkHttpClient
import retrofit2.Retrofit

object AppModule {
    fun provideVodRepository(api: VodApi) = VodRepository(api)

    fun provideAuthRepository(apiClient: Retrofit) = AuthRepository(apiClient.create(AuthApi::class.java))

    fun provideDRMRepository(apiClient: Retrofit) = DRMRepository(apiClient.create(DrmApi::class.java))

    /**
     * Receives the Retrofit itself, not a service interface.
     */
    fun providePasswordRepository(apiClient: Retrofit) = PasswordRepository(apiClient)

    fun provideProviderRepository(api: ProvidersApi) = ProviderRepository(api)

    /** The providers list lives on the configured (default) server, not on a chosen provider. */
    fun provideProvidersApi(prefs: SharedPreferences, context: Context, client: OkHttpClient): ProvidersApi =
        NetworkModule.buildRetrofit(Config(context, prefs)[PropertiesEnum.BASE_URL], client).create(ProvidersApi::class.java)

    /**
     * Each call asks Retrofit for a new VodApi implementation over the given instance.
     */
    fun provideVodApi(apiClient: Retrofit): VodApi = apiClient.create(VodApi::class.java)
}
