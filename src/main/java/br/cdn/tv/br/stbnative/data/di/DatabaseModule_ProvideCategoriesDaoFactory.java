/*
 * Supplies a CategoriesDao by taking an AppDatabase from the wrapped provider and handing it to
 * DatabaseModule.INSTANCE through provideCategoriesDao. The module is asked again on every get()
 * call and nothing is kept here, so whether the database or dao is shared is decided outside this
 * class.
 */
package br.cdn.tv.br.stbnative.data.di;

import br.cdn.tv.br.stbnative.data.database.AppDatabase;
import br.cdn.tv.br.stbnative.data.database.dao.CategoriesDao;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideCategoriesDaoFactory implements Provider {
    private final Provider databaseProvider;

    public DatabaseModule_ProvideCategoriesDaoFactory(Provider databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    public static DatabaseModule_ProvideCategoriesDaoFactory create(Provider databaseProvider) {
        return new DatabaseModule_ProvideCategoriesDaoFactory(databaseProvider);
    }

    @Override // javax.inject.Provider
    public CategoriesDao get() {
        // The Provider is raw, so the database it returns has to be cast, and it is fetched anew
        // on each call.
        return provideCategoriesDao((AppDatabase) this.databaseProvider.get());
    }

    /**
     * The static form lets callers that already hold an AppDatabase skip the provider. The dao
     * goes through Preconditions.checkNotNullFromProvides before it is returned.
     */
    public static CategoriesDao provideCategoriesDao(AppDatabase appDatabase) {
        CategoriesDao dao = DatabaseModule.INSTANCE.provideCategoriesDao(appDatabase);
        Preconditions.checkNotNullFromProvides(dao);
        return dao;
    }
}
