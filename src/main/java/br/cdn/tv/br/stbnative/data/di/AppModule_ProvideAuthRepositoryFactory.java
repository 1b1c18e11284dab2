/*
 * Dagger factory that produces an AuthRepository by resolving a Retrofit from apiClientProvider
 * and passing it to AppModule. The static provideAuthRepository does the same work for a caller
 * that already holds a Retrofit.
 */
package br.cdn.tv.br.stbnative.data.di;

import br.cdn.tv.br.stbnative.data.repository.AuthRepository;

import retrofit2.Retrofit;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies AuthRepository instances. Nothing is cached here, so each get() asks the module again.
 */
public final class AppModule_ProvideAuthRepositoryFactory implements Provider {
    private final Provider apiClientProvider;

    public AppModule_ProvideAuthRepositoryFactory(Provider apiClientProvider) {
        this.apiClientProvider = apiClientProvider;
    }

    public static AppModule_ProvideAuthRepositoryFactory create(Provider apiClientProvider) {
        return new AppModule_ProvideAuthRepositoryFactory(apiClientProvider);
    }

    @Override // javax.inject.Provider
    public AuthRepository get() {
        // The raw Provider's value is cast to Retrofit, so a binding of another type fails here
        // with ClassCastException.
        return provideAuthRepository((Retrofit) this.apiClientProvider.get());
    }

    public static AuthRepository provideAuthRepository(Retrofit apiClient) {
        AuthRepository value = AppModule.INSTANCE.provideAuthRepository(apiClient);
        // Throws NullPointerException if the module returned null.
        Preconditions.checkNotNullFromProvides(value);
        return value;
    }
}
