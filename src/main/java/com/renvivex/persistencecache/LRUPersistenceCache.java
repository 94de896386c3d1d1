/*
 * Keeps string values in SQLite and trims the table to the most recently used entries. Every read
 * and write opens the database, runs its statements and closes it while holding a lock on the
 * SqliteDatabase object, so calls from different threads run one at a time. Recency is a counter,
 * not a clock: NEXT_TIME is one more than the largest accesstime stored.
 */
package com.renvivex.persistencecache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvivex.database.SqliteDatabase;
import com.renvivex.log.L;

/**
 * String values by (scope, group, key) in the table persistencecache of the given database (the
 * app creates it, e.g. with res/raw/buffer). Every set or hit takes the next accesstime; past max
 * entries the ones with the oldest accesstime are deleted.
 */
public class LRUPersistenceCache {
    private static final String TAG = LRUPersistenceCache.class.getName();
    /**
     * For example, with stored times 3 and 7 the next set or hit gets 8; an empty table starts at
     * 1.
     */
    private static final String NEXT_TIME = "(select ifnull(max(accesstime), 0) + 1 from persistencecache)";
    private final int max;
    private final SqliteDatabase database;
    private boolean debug = false;

    public LRUPersistenceCache(int max, SqliteDatabase database) {
        this.max = max;
        this.database = database;
    }

    public LRUPersistenceCache setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public void setCache(String scope, String group, String key, String value) {
        // Locks the SqliteDatabase itself, as its own synchronized methods do.
        synchronized (database) {
            SQLiteDatabase db = database.getWritableDatabase();
            // A set always gives its entry the newest access time.
            db.execSQL("insert or replace into persistencecache (scope, grp, key, value, accesstime) values (?, ?, ?, ?, " + NEXT_TIME + ")",
                    new Object[]{scope, group, key, value});
            // Keeps the max rows with the largest accesstime and deletes the rest. With max 3 and
            // times 1 to 4, the row with time 1 is removed.
            db.execSQL("delete from persistencecache where rowid not in (select rowid from persistencecache order by accesstime desc limit ?)",
                    new Object[]{max});
            db.close();
        }
        if (debug) {
            L.d(TAG, String.format("set %s/%s/%s = %s", scope, group, key, value));
        }
    }

    /**
     * The stored value, or null when there is none.
     */
    public String getCache(String scope, String group, String key) {
        String value = null;
        synchronized (database) {
            SQLiteDatabase db = database.getWritableDatabase();
            String[] args = new String[]{scope, group, key};
            Cursor c = db.rawQuery("select value from persistencecache where scope = ? and grp = ? and key = ?", args);
            // moveToNext is false for an empty result, so a miss returns null.
            boolean found = c.moveToNext();
            if (found) {
                value = c.getString(0);
            }
            c.close();
            // Only a hit refreshes its access time; a miss leaves every row unchanged.
            if (found) {
                db.execSQL("update persistencecache set accesstime = " + NEXT_TIME + " where scope = ? and grp = ? and key = ?", args);
            }
            db.close();
        }
        if (debug) {
            L.d(TAG, String.format("get %s/%s/%s = %s", scope, group, key, value));
        }
        return value;
    }
}
