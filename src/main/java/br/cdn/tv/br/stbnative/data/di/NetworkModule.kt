package br.cdn.tv.br.stbnative.data.di

import br.cdn.tv.br.stbnative.data.di.manager.BaseUrlManager
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NetworkModule {
    /**
     * Every call returns a separate OkHttpClient with default settings.
     */
    fun provideOkHttpClient(): OkHttpClient = OkHttpClient.Builder().build()

    /** Each request goes to the current base URL, so clients built before a provider choice follow it. */
    fun provideRetrofit(baseUrlManager: BaseUrlManager, client: OkHttpClient): Retrofit =
        buildRetrofit(baseUrlManager.baseUrl, client.newBuilder().addInterceptor { chain ->
            val base = baseUrlManager.baseUrl.toHttpUrl()
            // Only scheme, host and port come from the current base URL. The path and query stay
            // as Retrofit built them from the first base URL, so any path in a newer base URL is
            // ignored.
            val url = chain.request().url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build()
            chain.proceed(chain.request().newBuilder().url(url).build())
        }.build())

    /** A Gson Retrofit for [baseUrl] (scheme://host:port, with or without a trailing slash). */
    fun buildRetrofit(baseUrl: String, client: OkHttpClient = provideOkHttpClient()): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl.trimEnd('/') + "/")
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
}
