/*
 * Dagger factory for VodApi: get() resolves a Retrofit from apiClientProvider, and the static
 * provideVodApi asks AppModule to create the service from it.
 */
package br.cdn.tv.br.stbnative.data.di;

import br.cdn.tv.br.stbnative.data.remote.VodApi;

import retrofit2.Retrofit;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies VodApi instances. Nothing is cached here, so each get() asks the module again.
 */
public final class AppModule_ProvideVodApiFactory implements Provider {
    private final Provider apiClientProvider;

    public AppModule_ProvideVodApiFactory(Provider apiClientProvider) {
        this.apiClientProvider = apiClientProvider;
    }

    public static AppModule_ProvideVodApiFactory create(Provider apiClientProvider) {
        return new AppModule_ProvideVodApiFactory(apiClientProvider);
    }

    @Override // javax.inject.Provider
    public VodApi get() {
        // The API uses that Retrofit's base URL and OkHttpClient.
        return provideVodApi((Retrofit) this.apiClientProvider.get());
    }

    public static VodApi provideVodApi(Retrofit apiClient) {
        VodApi value = AppModule.INSTANCE.provideVodApi(apiClient);
        // Throws NullPointerException if the module returned null.
        Preconditions.checkNotNullFromProvides(value);
        return value;
    }
}
