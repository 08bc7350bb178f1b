/*
 * Room open-helper delegate for the ixvobex_events table. Room calls createAllTables for a new
 * database file and onValidateSchema to compare the live table with the expected two-column
 * layout. onOpen attaches the opened connection to the database object before the registered
 * callbacks run.
 */
package analytics

import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import com.tormenix.previewer.room.IxvobexDatabase_Impl

/** Room's open-helper delegate for IxvobexDatabase (version 1): creates, checks and opens ixvobex_events. */
class DatabaseCallback(private val database: IxvobexDatabase_Impl) : RoomOpenHelper.Delegate(1) {
    /**
     * IF NOT EXISTS makes a repeat call harmless, and AUTOINCREMENT keeps SQLite from reusing the
     * ids of deleted rows.
     */
    override fun createAllTables(db: SupportSQLiteDatabase) =
        db.execSQL("CREATE TABLE IF NOT EXISTS `ixvobex_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event` TEXT NOT NULL)")

    override fun dropAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS `ixvobex_events`")
        // After the drop, each registered callback hears of the destructive migration; a null
        // callback list skips this.
        callbacks()?.forEach { it.onDestructiveMigration(db) }
    }

    override fun onCreate(db: SupportSQLiteDatabase) {
        callbacks()?.forEach { it.onCreate(db) }
    }

    override fun onOpen(db: SupportSQLiteDatabase) {
        // The connection is attached and invalidation tracking set up before the callbacks'
        // onOpen, so callbacks see a ready database.
        IxvobexDatabase_Impl.setDatabase(database, db)
        IxvobexDatabase_Impl.initInvalidationTracker(database, db)
        callbacks()?.forEach { it.onOpen(db) }
    }

    override fun onPreMigrate(db: SupportSQLiteDatabase) = dropFtsSyncTriggers(db)

    override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
        // Expected: id is INTEGER, non-null, primary-key position 1; event is TEXT, non-null, not
        // a key; there are no foreign keys and no indices.
        val expected = TableInfo("ixvobex_events", mapOf(
            "id" to TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY),
            "event" to TableInfo.Column("event", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        ), emptySet(), emptySet())
        val found = TableInfo.read(db, "ixvobex_events")
        // Any difference fails validation, and the message prints the expected and found layouts.
        return RoomOpenHelper.ValidationResult(expected == found, "ixvobex_events(analytics.EventEntity).\n Expected:\n$expected\n Found:\n$found")
    }

    @Suppress("UNCHECKED_CAST")
    private fun callbacks() = IxvobexDatabase_Impl.getCallbacks(database) as List<RoomDatabase.Callback>?
}
