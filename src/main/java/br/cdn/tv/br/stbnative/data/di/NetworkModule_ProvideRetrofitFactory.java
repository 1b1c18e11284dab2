/*
 * Produces the Retrofit instance from a BaseUrlManager and an OkHttpClient, each pulled from its
 * own provider. get() fetches both and passes them to NetworkModule.INSTANCE through
 * provideRetrofit, then null-checks the result. Nothing is cached, so each get() builds on
 * whatever those providers return at that moment.
 */
package br.cdn.tv.br.stbnative.data.di;

import br.cdn.tv.br.stbnative.data.di.manager.BaseUrlManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideRetrofitFactory implements Provider {
    private final Provider baseUrlManagerProvider;
    private final Provider clientProvider;

    public NetworkModule_ProvideRetrofitFactory(Provider baseUrlManagerProvider, Provider clientProvider) {
        this.baseUrlManagerProvider = baseUrlManagerProvider;
        this.clientProvider = clientProvider;
    }

    public static NetworkModule_ProvideRetrofitFactory create(Provider baseUrlManagerProvider, Provider clientProvider) {
        return new NetworkModule_ProvideRetrofitFactory(baseUrlManagerProvider, clientProvider);
    }

    @Override // javax.inject.Provider
    public Retrofit get() {
        // Java evaluates arguments left to right, so the BaseUrlManager provider is read before
        // the client provider.
        return provideRetrofit((BaseUrlManager) this.baseUrlManagerProvider.get(), (OkHttpClient) this.clientProvider.get());
    }

    /**
     * The static form takes both dependencies directly. The Retrofit instance goes through Preconditions.checkNotNullFromProvides
     * before it is returned.
     */
    public static Retrofit provideRetrofit(BaseUrlManager baseUrlManager, OkHttpClient okHttpClient) {
        Retrofit retrofit = NetworkModule.INSTANCE.provideRetrofit(baseUrlManager, okHttpClient);
        // Throws NullPointerException when the module returns null.
        Preconditions.checkNotNullFromProvides(retrofit);
        return retrofit;
    }
}
