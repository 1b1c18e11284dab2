/*
 * Supplies a ChannelDao the same way: get() takes an AppDatabase from the stored provider and
 * passes it to the static provideChannelDao, which asks DatabaseModule.INSTANCE for the dao. No
 * result is kept between calls.
 */
package br.cdn.tv.br.stbnative.data.di;

import br.cdn.tv.br.stbnative.data.database.AppDatabase;
import br.cdn.tv.br.stbnative.data.database.dao.ChannelDao;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideChannelDaoFactory implements Provider {
    /**
     * Source of the AppDatabase, read once per get() call.
     */
    private final Provider databaseProvider;

    public DatabaseModule_ProvideChannelDaoFactory(Provider databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    public static DatabaseModule_ProvideChannelDaoFactory create(Provider databaseProvider) {
        return new DatabaseModule_ProvideChannelDaoFactory(databaseProvider);
    }

    @Override // javax.inject.Provider
    public ChannelDao get() {
        return provideChannelDao((AppDatabase) this.databaseProvider.get());
    }

    /**
     * The static form takes an AppDatabase directly. The dao goes through Preconditions.checkNotNullFromProvides before it is
     * returned.
     */
    public static ChannelDao provideChannelDao(AppDatabase appDatabase) {
        ChannelDao dao = DatabaseModule.INSTANCE.provideChannelDao(appDatabase);
        // A null from the module makes this throw NullPointerException, so get() never hands out
        // null.
        Preconditions.checkNotNullFromProvides(dao);
        return dao;
    }
}
