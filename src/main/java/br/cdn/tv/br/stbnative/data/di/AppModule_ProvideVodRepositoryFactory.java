package br.cdn.tv.br.stbnative.data.di;

import br.cdn.tv.br.stbnative.data.remote.VodApi;
import br.cdn.tv.br.stbnative.data.repository.VodRepository;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies VodRepository instances. Nothing is cached here, so each get() asks the module again
 * and resolves the VodApi provider first.
 */
public final class AppModule_ProvideVodRepositoryFactory implements Provider {
    private final Provider vodApiProvider;

    public AppModule_ProvideVodRepositoryFactory(Provider vodApiProvider) {
        this.vodApiProvider = vodApiProvider;
    }

    public static AppModule_ProvideVodRepositoryFactory create(Provider vodApiProvider) {
        return new AppModule_ProvideVodRepositoryFactory(vodApiProvider);
    }

    @Override // javax.inject.Provider
    public VodRepository get() {
        return provideVodRepository((VodApi) this.vodApiProvider.get());
    }

    /**
     * The static form lets callers that already hold a VodApi skip the provider. The result goes
     * through Preconditions.checkNotNullFromProvides before it is returned.
     */
    public static VodRepository provideVodRepository(VodApi api) {
        VodRepository repository = AppModule.INSTANCE.provideVodRepository(api);
        Preconditions.checkNotNullFromProvides(repository);
        return repository;
    }
}
