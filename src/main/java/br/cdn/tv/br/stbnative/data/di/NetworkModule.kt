package br.cdn.tv.br.stbnative.data.di

import br.cdn.tv.br.stbnative.data.di.manager.BaseUrlManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NetworkModule {
    fun provideOkHttpClient(): OkHttpClient = OkHttpClient.Builder().build()

    fun provideRetrofit(baseUrlManager: BaseUrlManager, client: OkHttpClient): Retrofit =
        buildRetrofit(baseUrlManager.baseUrl, client)

    /** A Gson Retrofit for [baseUrl] (scheme://host:port, with or without a trailing slash). */
    fun buildRetrofit(baseUrl: String, client: OkHttpClient = provideOkHttpClient()): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl.trimEnd('/') + "/")
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
}
