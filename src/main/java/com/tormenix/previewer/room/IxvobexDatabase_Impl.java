/*
 * Concrete Room database for the single ixvobex_events table. It builds the SQLite open helper
 * around a DatabaseCallback and Room's schema hash strings, an invalidation tracker that watches
 * that table, and an EventDao created lazily. Static helpers expose RoomDatabase's protected
 * callback list, database handle and tracker setup to callers outside the class. It declares no
 * auto-migrations, and its only required type converter entry is an empty one for EventDao.
 */
package com.tormenix.previewer.room;

import analytics.DatabaseCallback;
import analytics.EventDao;
import analytics.EventDao_Impl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class IxvobexDatabase_Impl extends IxvobexDatabase {
    public volatile EventDao _eventDao;

    // Static access to the protected RoomDatabase state.
    public static List getCallbacks(IxvobexDatabase_Impl impl) {
        return impl.mCallbacks;
    }

    /**
     * Returns the same mCallbacks list as getCallbacks and getCallbackListeners, so all callers
     * share and can change one list.
     */
    public static List getCallbackList(IxvobexDatabase_Impl impl) {
        return impl.mCallbacks;
    }

    /**
     * Replaces the protected database handle directly, without opening or closing anything.
     */
    public static void setDatabase(IxvobexDatabase_Impl impl, SupportSQLiteDatabase database) {
        impl.mDatabase = database;
    }

    public static List getCallbackListeners(IxvobexDatabase_Impl impl) {
        return impl.mCallbacks;
    }

    public static void initInvalidationTracker(IxvobexDatabase_Impl impl, SupportSQLiteDatabase database) {
        impl.internalInitInvalidationTracker(database);
    }

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // RoomOpenHelper joins the callback with identity hashes that Room checks against the
        // schema stored on disk.
        RoomOpenHelper _openCallback = new RoomOpenHelper(config, new DatabaseCallback(this), "c8b7a7be1a4d73ccbe3dd4a0c6de8909", "613f16e6757f8cc91ae33ce0a7a7fba7");
        SupportSQLiteOpenHelper.Configuration helperConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        // The factory in the configuration decides which SQLite open helper implementation is
        // used.
        SupportSQLiteOpenHelper openHelper = config.sqliteOpenHelperFactory.create(helperConfig);
        return openHelper;
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // There are no shadow tables or views, so both maps are empty and only ixvobex_events is
        // tracked.
        Map shadowTablesMap = new HashMap(0);
        Map tableNames = new HashMap(0);
        return new InvalidationTracker(this, shadowTablesMap, tableNames, new String[]{"ixvobex_events"});
    }

    @Override
    public final void clearAllTables() {
        // Room throws here when this is called on the main thread, unless main-thread queries are
        // allowed.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();

        try {
            super.beginTransaction();
            db.execSQL("DELETE FROM `ixvobex_events`");
            // The delete is committed only if this line is reached, and endTransaction rolls it
            // back otherwise.
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // This runs even if the delete fails: the WAL is checkpointed, and VACUUM runs only
            // outside a transaction because SQLite refuses VACUUM inside one.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }

        }

    }

    @Override
    public final List getAutoMigrations(Map autoMigrationSpecs) {
        // Version 1 has no auto-migrations, so both the migration list and the spec set are empty.
        return new ArrayList();
    }

    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override
    public final Map getRequiredTypeConverters() {
        Map converters = new HashMap();
        // EventDao is mapped to an empty list, so Room provides no converter instances for it.
        converters.put(EventDao.class, Collections.emptyList());
        return converters;
    }

    @Override
    public final EventDao eventDao() {
        // Double-checked locking: the volatile field is read first without the lock, then checked
        // again inside it. If two threads both find null, the first creates EventDao_Impl and the
        // second reuses that instance.
        if (this._eventDao != null) {
            return this._eventDao;
        }
        EventDao eventDao;
        synchronized (this) {
            if (this._eventDao == null) {
                this._eventDao = new EventDao_Impl(this);
            }
            eventDao = this._eventDao;
        }
        return eventDao;
    }
}
