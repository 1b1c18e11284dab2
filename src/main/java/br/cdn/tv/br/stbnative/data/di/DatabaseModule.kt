/*
 * Builds the Room database stored as app_database and hands out its categories and channel DAOs;
 * each provideDatabase call builds a new instance.
 */
package br.cdn.tv.br.stbnative.data.di

import android.content.Context
import androidx.room.Room
import br.cdn.tv.br.stbnative.data.database.AppDatabase

object DatabaseModule {
    fun provideDatabase(context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "app_database").build()

    fun provideCategoriesDao(db: AppDatabase) = db.categoriesDao()

    fun provideChannelDao(db: AppDatabase) = db.channelDao()
}
