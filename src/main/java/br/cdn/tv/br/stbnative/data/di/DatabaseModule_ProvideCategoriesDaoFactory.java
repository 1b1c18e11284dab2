package br.cdn.tv.br.stbnative.data.di;

import br.cdn.tv.br.stbnative.data.database.AppDatabase;
import br.cdn.tv.br.stbnative.data.database.dao.CategoriesDao;

import com.bumptech.glide.c_2;

import inject.Provider;

/**
 * Supplies CategoriesDao instances. Nothing is cached here, so every get() fetches the database
 * from its provider and asks the module for a dao again.
 */
public final class DatabaseModule_ProvideCategoriesDaoFactory implements Provider {
    private final Provider databaseProvider;

    public DatabaseModule_ProvideCategoriesDaoFactory(Provider databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    public static DatabaseModule_ProvideCategoriesDaoFactory create(Provider databaseProvider) {
        return new DatabaseModule_ProvideCategoriesDaoFactory(databaseProvider);
    }

    @Override // inject.Provider
    public CategoriesDao get() {
        return provideCategoriesDao((AppDatabase) this.databaseProvider.get());
    }

    /**
     * The static form lets callers that already hold an AppDatabase skip the provider. The dao
     * goes through c_2.d before it is returned.
     */
    public static CategoriesDao provideCategoriesDao(AppDatabase appDatabase) {
        CategoriesDao dao = DatabaseModule.INSTANCE.provideCategoriesDao(appDatabase);
        c_2.d(dao);
        return dao;
    }
}
