package br.cdn.tv.br.stbnative.data.di;

import br.cdn.tv.br.stbnative.data.database.AppDatabase;
import br.cdn.tv.br.stbnative.data.database.dao.ChannelDao;

import com.bumptech.glide.c_2;

import inject.Provider;

/**
 * Supplies ChannelDao instances. Nothing is cached here, so every get() resolves the database
 * provider and asks the module again.
 */
public final class DatabaseModule_ProvideChannelDaoFactory implements Provider {
    private final Provider databaseProvider;

    public DatabaseModule_ProvideChannelDaoFactory(Provider databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    public static DatabaseModule_ProvideChannelDaoFactory create(Provider databaseProvider) {
        return new DatabaseModule_ProvideChannelDaoFactory(databaseProvider);
    }

    @Override // inject.Provider
    public ChannelDao get() {
        return provideChannelDao((AppDatabase) this.databaseProvider.get());
    }

    /**
     * The static form takes an AppDatabase directly. The dao goes through c_2.d before it is
     * returned.
     */
    public static ChannelDao provideChannelDao(AppDatabase appDatabase) {
        ChannelDao dao = DatabaseModule.INSTANCE.provideChannelDao(appDatabase);
        c_2.d(dao);
        return dao;
    }
}
