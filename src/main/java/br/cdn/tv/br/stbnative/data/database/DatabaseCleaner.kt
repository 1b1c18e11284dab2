package br.cdn.tv.br.stbnative.data.database

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Room refuses clearAllTables on the main thread, hence the IO context.
 */
class DatabaseCleaner(private val database: AppDatabase) {
    /** Empties every table of the local database. */
    suspend fun clear() = withContext(Dispatchers.IO) { database.clearAllTables() }
}
