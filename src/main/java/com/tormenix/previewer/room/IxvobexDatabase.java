/*
 * Room database declaration for a single event entity table at schema version 1, with custom type
 * converters and no exported schema. Room's generated subclass supplies the abstract event DAO
 * accessor.
 */
package com.tormenix.previewer.room;

import analytics.EventDao;
import analytics.EventEntity;
import analytics.DatabaseProvider;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import converters.EventTypeConverters;

@Database(entities = {EventEntity.class}, version = 1, exportSchema = false)
@StabilityInferred(parameters = 1)
@TypeConverters({EventTypeConverters.class})
public abstract class IxvobexDatabase extends RoomDatabase {

    public abstract EventDao eventDao();

    public static final DatabaseProvider companion = new DatabaseProvider();

    // The field is volatile, so a database stored by one thread is visible to other threads that
    // read it.
    public static volatile IxvobexDatabase instance;

    public IxvobexDatabase() { }
}
