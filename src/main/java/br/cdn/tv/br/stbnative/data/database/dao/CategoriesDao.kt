/*
 * Writes category rows to the local database.
 */
package br.cdn.tv.br.stbnative.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import br.cdn.tv.br.stbnative.data.database.entities.CategoryEntity

@Dao
interface CategoriesDao {
    /**
     * REPLACE overwrites a category with the same id, so reinserting a list updates its rows.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(categories: List<CategoryEntity>)
}
