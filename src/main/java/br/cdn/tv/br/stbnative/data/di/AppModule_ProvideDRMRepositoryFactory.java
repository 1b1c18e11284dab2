/*
 * Dagger factory yielding a DRMRepository: get() resolves a Retrofit from apiClientProvider and
 * passes it to the static provideDRMRepository, which delegates to AppModule.
 */
package br.cdn.tv.br.stbnative.data.di;

import br.cdn.tv.br.stbnative.data.repository.DRMRepository;

import retrofit2.Retrofit;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies DRMRepository instances. Nothing is cached here, so each get() asks the module again.
 */
public final class AppModule_ProvideDRMRepositoryFactory implements Provider {
    private final Provider apiClientProvider;

    public AppModule_ProvideDRMRepositoryFactory(Provider apiClientProvider) {
        this.apiClientProvider = apiClientProvider;
    }

    public static AppModule_ProvideDRMRepositoryFactory create(Provider apiClientProvider) {
        return new AppModule_ProvideDRMRepositoryFactory(apiClientProvider);
    }

    @Override // javax.inject.Provider
    public DRMRepository get() {
        // A binding that supplies something other than a Retrofit throws ClassCastException at
        // this cast.
        return provideDRMRepository((Retrofit) this.apiClientProvider.get());
    }

    public static DRMRepository provideDRMRepository(Retrofit apiClient) {
        DRMRepository value = AppModule.INSTANCE.provideDRMRepository(apiClient);
        // A null from the module is turned into a NullPointerException instead of being returned.
        Preconditions.checkNotNullFromProvides(value);
        return value;
    }
}
