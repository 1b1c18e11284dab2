/*
 * Writes and clears the channels table.
 */
package br.cdn.tv.br.stbnative.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import br.cdn.tv.br.stbnative.data.database.entities.ChannelEntity

@Dao
interface ChannelDao {
    /**
     * Rows whose primary key already exists are replaced instead of failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(channels: List<ChannelEntity>)

    /**
     * Removes every channel row; the categories table is left as it is.
     */
    @Query("DELETE FROM channels")
    suspend fun deleteAll()
}
