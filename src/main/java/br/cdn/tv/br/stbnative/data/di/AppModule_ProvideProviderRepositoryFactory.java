/*
 * Dagger factory for ProviderRepository that, unlike the Retrofit-based factories, takes a
 * ProvidersApi provider; get() resolves the API and the static provideProviderRepository wraps it
 * through AppModule.
 */
package br.cdn.tv.br.stbnative.data.di;

import br.cdn.tv.br.stbnative.data.remote.ProvidersApi;
import br.cdn.tv.br.stbnative.data.repository.ProviderRepository;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies ProviderRepository instances. Nothing is cached here, so each get() asks the module again.
 */
public final class AppModule_ProvideProviderRepositoryFactory implements Provider {
    private final Provider apiProvider;

    public AppModule_ProvideProviderRepositoryFactory(Provider apiProvider) {
        this.apiProvider = apiProvider;
    }

    public static AppModule_ProvideProviderRepositoryFactory create(Provider apiProvider) {
        return new AppModule_ProvideProviderRepositoryFactory(apiProvider);
    }

    @Override // javax.inject.Provider
    public ProviderRepository get() {
        // Each get() resolves the API anew from apiProvider, whose own behaviour decides whether
        // it is shared.
        return provideProviderRepository((ProvidersApi) this.apiProvider.get());
    }

    public static ProviderRepository provideProviderRepository(ProvidersApi api) {
        ProviderRepository value = AppModule.INSTANCE.provideProviderRepository(api);
        // A null from the module becomes a NullPointerException.
        Preconditions.checkNotNullFromProvides(value);
        return value;
    }
}
