/*
 * Builds the AppDatabase from an Android Context: get() reads the context from its provider and
 * passes it to DatabaseModule.INSTANCE through provideDatabase. Every get() call reaches the
 * module again, so whether one database instance is shared is decided outside this class.
 */
package br.cdn.tv.br.stbnative.data.di;

import android.content.Context;

import br.cdn.tv.br.stbnative.data.database.AppDatabase;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideDatabaseFactory implements Provider {
    private final Provider contextProvider;

    public DatabaseModule_ProvideDatabaseFactory(Provider contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static DatabaseModule_ProvideDatabaseFactory create(Provider contextProvider) {
        return new DatabaseModule_ProvideDatabaseFactory(contextProvider);
    }

    @Override // javax.inject.Provider
    public AppDatabase get() {
        return provideDatabase((Context) this.contextProvider.get());
    }

    /**
     * The database goes through Preconditions.checkNotNullFromProvides before it is returned.
     */
    public static AppDatabase provideDatabase(Context context) {
        AppDatabase database = DatabaseModule.INSTANCE.provideDatabase(context);
        // Throws NullPointerException if the module returned null, so callers never receive a null
        // database.
        Preconditions.checkNotNullFromProvides(database);
        return database;
    }
}
