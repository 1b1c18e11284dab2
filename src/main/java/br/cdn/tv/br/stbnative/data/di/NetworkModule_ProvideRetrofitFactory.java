package br.cdn.tv.br.stbnative.data.di;

import br.cdn.tv.br.stbnative.data.di.manager.BaseUrlManager;

import com.bumptech.glide.c_2;

import inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Builds Retrofit from a BaseUrlManager and an OkHttpClient. Both providers are resolved on every
 * get(), base URL manager first.
 */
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

    @Override // inject.Provider
    public Retrofit get() {
        return provideRetrofit((BaseUrlManager) this.baseUrlManagerProvider.get(), (OkHttpClient) this.clientProvider.get());
    }

    /**
     * The static form takes both dependencies directly. The Retrofit instance goes through c_2.d
     * before it is returned.
     */
    public static Retrofit provideRetrofit(BaseUrlManager baseUrlManager, OkHttpClient okHttpClient) {
        Retrofit retrofit = NetworkModule.INSTANCE.provideRetrofit(baseUrlManager, okHttpClient);
        c_2.d(retrofit);
        return retrofit;
    }
}
