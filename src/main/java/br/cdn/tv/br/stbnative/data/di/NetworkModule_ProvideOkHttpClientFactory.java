package br.cdn.tv.br.stbnative.data.di;

import com.bumptech.glide.c_2;

import inject.Provider;

import okhttp3.OkHttpClient;

/**
 * This factory has no inputs, so one shared instance is enough and create() always returns it.
 */
public final class NetworkModule_ProvideOkHttpClientFactory implements Provider {

    /**
     * The holder class delays building the shared factory until getInstance() is first called.
     */
    public static final class InstanceHolder {
        private static final NetworkModule_ProvideOkHttpClientFactory INSTANCE = new NetworkModule_ProvideOkHttpClientFactory();

        public static NetworkModule_ProvideOkHttpClientFactory getInstance() {
            return INSTANCE;
        }

        private InstanceHolder() {
        }
    }

    @Override // inject.Provider
    public OkHttpClient get() {
        return provideOkHttpClient();
    }

    public static NetworkModule_ProvideOkHttpClientFactory create() {
        return InstanceHolder.getInstance();
    }

    /**
     * Each call asks the module again. The client goes through c_2.d before it is returned.
     */
    public static OkHttpClient provideOkHttpClient() {
        OkHttpClient client = NetworkModule.INSTANCE.provideOkHttpClient();
        c_2.d(client);
        return client;
    }
}
