/*
 * Room DAO over ixvobex_events: add one event, read all of them, and delete a batch by id, all as
 * suspend calls.
 */
package analytics

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

/** The queued analytics events (Room DAO; EventDao_Impl implements it). */
@Dao
interface EventDao {
    @Insert
    suspend fun insert(event: EventEntity)

    @Query("SELECT * FROM ixvobex_events")
    suspend fun getAll(): List<EventEntity>

    @Query("DELETE FROM ixvobex_events WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<Long>)
}
