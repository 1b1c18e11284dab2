/*
 * Dagger factory for PasswordRepository: get() pulls a Retrofit from apiClientProvider and hands
 * it to providePasswordRepository, which calls AppModule and rejects a null result.
 */
package br.cdn.tv.br.stbnative.data.di;

import br.cdn.tv.br.stbnative.data.repository.PasswordRepository;

import retrofit2.Retrofit;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies PasswordRepository instances. Nothing is cached here, so each get() asks the module again.
 */
public final class AppModule_ProvidePasswordRepositoryFactory implements Provider {
    private final Provider apiClientProvider;

    public AppModule_ProvidePasswordRepositoryFactory(Provider apiClientProvider) {
        this.apiClientProvider = apiClientProvider;
    }

    public static AppModule_ProvidePasswordRepositoryFactory create(Provider apiClientProvider) {
        return new AppModule_ProvidePasswordRepositoryFactory(apiClientProvider);
    }

    @Override // javax.inject.Provider
    public PasswordRepository get() {
        // The Retrofit reaches the repository as is; no service interface is created at this step.
        return providePasswordRepository((Retrofit) this.apiClientProvider.get());
    }

    public static PasswordRepository providePasswordRepository(Retrofit apiClient) {
        PasswordRepository value = AppModule.INSTANCE.providePasswordRepository(apiClient);
        // Throws NullPointerException if the module returned null.
        Preconditions.checkNotNullFromProvides(value);
        return value;
    }
}
