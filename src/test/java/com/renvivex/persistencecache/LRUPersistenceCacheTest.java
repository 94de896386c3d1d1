/*
 * Checks that LRUPersistenceCache holds at most the given number of entries and drops the one used
 * longest ago, whether by reading or writing. The cache sits on a SqliteDatabase built from the
 * raw "buffer" script, and surviving entries are kept in that database, so a new cache over it
 * finds them.
 */
package com.renvivex.persistencecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.renvivex.database.SqliteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LRUPersistenceCacheTest {

    @Test
    public void leastRecentlyUsedEntryIsDroppedPastMax() {
        Context context = RuntimeEnvironment.getApplication();
        SqliteDatabase db = new SqliteDatabase(context, "lru.db", 1)
                .setCreateResource(context.getResources().getIdentifier("buffer", "raw", context.getPackageName()));
        // Capacity 2. setDebug returns the cache, so it chains.
        LRUPersistenceCache cache = new LRUPersistenceCache(2, db).setDebug(true);
        cache.setCache("App", "control", "temp", "24");
        cache.setCache("App", "control", "speed", "1");
        // Reading temp makes speed the least recently used.
        assertEquals("24", cache.getCache("App", "control", "temp"));
        // A third entry exceeds capacity 2. Order of last use is speed, temp, windh, so speed is
        // the one dropped.
        cache.setCache("App", "control", "windh", "2");

        assertNull(cache.getCache("App", "control", "speed"));
        // A new cache over the same database must find the entries from the stored rows.
        LRUPersistenceCache reopened = new LRUPersistenceCache(2, db);
        assertEquals("24", reopened.getCache("App", "control", "temp"));
        assertEquals("2", reopened.getCache("App", "control", "windh"));
    }
}
