/*
 * Inserts go through an insertion adapter, reads map each row back through EventTypeConverters,
 * and deletes build an IN list with one placeholder per id. Every call switches to the IO
 * dispatcher first.
 */
package analytics

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import converters.EventTypeConverters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** EventDao on the ixvobex_events table, written the way Room's processor writes it. */
class EventDao_Impl(private val db: RoomDatabase) : EventDao {
    private val converters = EventTypeConverters()

    private val insertion = object : EntityInsertionAdapter<EventEntity>(db) {
        // nullif(?, 0) turns id 0 into NULL, so SQLite assigns the next id; EventEntity(0, e) gets
        // a new one, and any other id is inserted as given.
        override fun createQuery() = "INSERT OR ABORT INTO `ixvobex_events` (`id`,`event`) VALUES (nullif(?, 0),?)"

        override fun bind(statement: SupportSQLiteStatement, entity: EventEntity) {
            statement.bindLong(1, entity.id)
            statement.bindString(2, converters.fromEvent(entity.event))
        }
    }

    override suspend fun insert(event: EventEntity) = withContext(Dispatchers.IO) { insertion.insert(event) }

    override suspend fun getAll(): List<EventEntity> = withContext(Dispatchers.IO) {
        db.query("SELECT * FROM ixvobex_events", null).use { cursor ->
            val id = cursor.getColumnIndexOrThrow("id")
            val event = cursor.getColumnIndexOrThrow("event")
            // Column indices are looked up by name once; each row's event text is turned back into
            // an event by the converter.
            buildList { while (cursor.moveToNext()) add(EventEntity(cursor.getLong(id), converters.toEvent(cursor.getString(event)))) }
        }
    }

    override suspend fun deleteByIds(ids: List<Long>) = withContext(Dispatchers.IO) {
        // Example: ids [3, 7] give "IN (?,?)", with 3 bound at index 1 and 7 at index 2.
        val statement = db.compileStatement("DELETE FROM ixvobex_events WHERE id IN (" + ids.joinToString(",") { "?" } + ")")
        ids.forEachIndexed { i, id -> statement.bindLong(i + 1, id) }
        // The delete runs inside a transaction.
        db.runInTransaction { statement.executeUpdateDelete() }
        Unit
    }
}
