/*
 * Hands out OkHttpClient instances from NetworkModule.INSTANCE. The factory needs no inputs and
 * holds no state, so every create() call returns the single factory object kept in InstanceHolder.
 */
package br.cdn.tv.br.stbnative.data.di;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideOkHttpClientFactory implements Provider {

    public static final class InstanceHolder {
        /**
         * Created when InstanceHolder is first initialised, and the JVM's class-initialisation
         * rules make that a single, thread-safe creation without explicit locks.
         */
        private static final NetworkModule_ProvideOkHttpClientFactory INSTANCE = new NetworkModule_ProvideOkHttpClientFactory();

        public static NetworkModule_ProvideOkHttpClientFactory getInstance() {
            return INSTANCE;
        }

        private InstanceHolder() {
        }
    }

    @Override // javax.inject.Provider
    public OkHttpClient get() {
        return provideOkHttpClient();
    }

    public static NetworkModule_ProvideOkHttpClientFactory create() {
        return InstanceHolder.getInstance();
    }

    /**
     * Each call asks the module again. The client goes through Preconditions.checkNotNullFromProvides before it is returned.
     */
    public static OkHttpClient provideOkHttpClient() {
        OkHttpClient client = NetworkModule.INSTANCE.provideOkHttpClient();
        Preconditions.checkNotNullFromProvides(client);
        return client;
    }
}
