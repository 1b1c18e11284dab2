/*
 * Declares the Room database with the channels and categories tables and gives access to their
 * DAOs.
 */
package br.cdn.tv.br.stbnative.data.database

import androidx.room.Database
import androidx.room.RoomDatabase
import br.cdn.tv.br.stbnative.data.database.dao.CategoriesDao
import br.cdn.tv.br.stbnative.data.database.dao.ChannelDao
import br.cdn.tv.br.stbnative.data.database.entities.CategoryEntity
import br.cdn.tv.br.stbnative.data.database.entities.ChannelEntity

/**
 * Version 1 with no exported schema; changing an entity needs a version bump together with a
 * migration or a destructive fallback.
 */
@Database(entities = [ChannelEntity::class, CategoryEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun channelDao(): ChannelDao
    abstract fun categoriesDao(): CategoriesDao
}
