/*
 * Exercises SqliteDatabase under Robolectric. It covers building tables from the raw "buffer" SQL
 * script found by name, inserting, reading a row as a map, deleting and counting. It also checks
 * that a failing batch is rolled back and that an upgrade script runs when the version number
 * rises. Later instances opened on the same file name see what earlier ones committed, which the
 * batch and upgrade tests depend on.
 */
package com.renvivex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.database.SQLException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SqliteDatabaseTest {
    /**
     * One fixed row. The batch test expects a second copy of it to raise SQLException, so the
     * create script must make this row unique. accesstime lies beyond the int range: 1700000000123
     * is larger than 2147483647.
     */
    private static final String INSERT = "insert into persistencecache (scope, grp, key, value, accesstime) values ('App', 'control', 'temp', '24', 1700000000123)";

    @Test
    public void createResourceBuildsTablesThatTakeRows() {
        Context context = RuntimeEnvironment.getApplication();
        // setCreateResource returns the database, so it chains. The id comes from buffer(), which
        // depends on a raw resource named "buffer" existing.
        SqliteDatabase db = new SqliteDatabase(context, "test.db", 1).setCreateResource(buffer(context));

        assertEquals(1, db.insert(INSERT));
        // fetch gives one row as column name to value. seconds is 1700000000123 / 1000.0 =
        // 1700000000.123, a REAL.
        Map<String, Object> row = db.fetch("select value, accesstime, accesstime / 1000.0 as seconds from persistencecache");
        assertEquals("24", row.get("value"));
        // assertEquals here compares objects, so the INTEGER column must come back as a Long; an
        // Integer 1700000000123 could not exist, and a Long never equals an Integer.
        assertEquals(1700000000123L, row.get("accesstime"));
        assertEquals(1700000000.123, row.get("seconds"));

        db.delete("delete from persistencecache where key = 'temp'");
        // count(*) must come back as a Long too, hence 0L rather than 0.
        assertEquals(0L, db.scalar("select count(*) from persistencecache"));
    }

    @Test
    public void failedBatchLeavesNoRowsAndTheDatabaseUsable() {
        Context context = RuntimeEnvironment.getApplication();
        SqliteDatabase db = new SqliteDatabase(context, "test.db", 1).setCreateResource(buffer(context));
        try {
            // The duplicate second statement must throw. fail() catches the case where it doesn't.
            db.executeBatch(Arrays.asList(INSERT, INSERT));
            fail();
        } catch (SQLException expected) {
        }
        // Not even the first, valid insert of the batch survives, so the batch runs as one
        // transaction that is rolled back on failure.
        assertEquals(0L, db.scalar("select count(*) from persistencecache"));
        // Succeeds only if the failed batch left no transaction or lock behind.
        db.executeBatch(Arrays.asList(INSERT));
        // A separate instance on the same file sees the row, so executeBatch committed it.
        assertEquals(1L, new SqliteDatabase(context, "test.db", 1).scalar("select count(*) from persistencecache"));
    }

    @Test
    public void upgradeRunsTheScriptOfEachVersionPassed() {
        Context context = RuntimeEnvironment.getApplication();
        // Version 1 with no create script. Only the unrelated table "other" exists afterwards.
        new SqliteDatabase(context, "test.db", 1).execute("create table other (a)");
        // Reopening at version 3 with a script registered for version 2 only. The test expects the
        // version-2 script to run and the missing version-3 script to be passed over without
        // error.
        SqliteDatabase db = new SqliteDatabase(context, "test.db", 3).addUpgradeResource(2, buffer(context));
        // persistencecache exists only if the version-2 upgrade ran the buffer script.
        assertEquals(1, db.insert(INSERT));
    }

    private static int buffer(Context context) {
        // getIdentifier gives 0 when no such resource exists, so every test here needs
        // res/raw/buffer in the app.
        return context.getResources().getIdentifier("buffer", "raw", context.getPackageName());
    }
}
