/*
 * Dagger factory for ProvidersApi, resolving three providers whose order (prefs, context, client)
 * matches provideProvidersApi's parameters. Through AppModule, each get() reads BASE_URL from a
 * new Config and builds a fresh Retrofit on the given OkHttpClient, so this API points at the
 * configured server rather than at the chosen provider's URL.
 */
package br.cdn.tv.br.stbnative.data.di;

import android.content.Context;
import android.content.SharedPreferences;

import br.cdn.tv.br.stbnative.data.remote.ProvidersApi;

import okhttp3.OkHttpClient;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies ProvidersApi instances. Nothing is cached here, so each get() asks the module again.
 */
public final class AppModule_ProvideProvidersApiFactory implements Provider {
    private final Provider prefsProvider;
    private final Provider contextProvider;
    private final Provider clientProvider;

    public AppModule_ProvideProvidersApiFactory(Provider prefsProvider, Provider contextProvider, Provider clientProvider) {
        this.prefsProvider = prefsProvider;
        this.contextProvider = contextProvider;
        this.clientProvider = clientProvider;
    }

    public static AppModule_ProvideProvidersApiFactory create(Provider prefsProvider, Provider contextProvider, Provider clientProvider) {
        return new AppModule_ProvideProvidersApiFactory(prefsProvider, contextProvider, clientProvider);
    }

    @Override // javax.inject.Provider
    public ProvidersApi get() {
        // All three providers are resolved on every call; each cast throws ClassCastException if
        // its binding supplies another type.
        return provideProvidersApi((SharedPreferences) this.prefsProvider.get(), (Context) this.contextProvider.get(), (OkHttpClient) this.clientProvider.get());
    }

    public static ProvidersApi provideProvidersApi(SharedPreferences prefs, Context context, OkHttpClient client) {
        ProvidersApi value = AppModule.INSTANCE.provideProvidersApi(prefs, context, client);
        // A null result throws NullPointerException.
        Preconditions.checkNotNullFromProvides(value);
        return value;
    }
}
