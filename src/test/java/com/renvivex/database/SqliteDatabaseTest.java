package com.renvivex.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SqliteDatabaseTest {

    @Test
    public void createResourceBuildsTablesThatTakeRows() {
        Context context = RuntimeEnvironment.getApplication();
        SqliteDatabase db = new SqliteDatabase(context, "test.db", 1)
                .setCreateResource(context.getResources().getIdentifier("buffer", "raw", context.getPackageName()));

        assertEquals(1, db.insert("insert into persistencecache (scope, grp, key, value, accesstime) values ('App', 'control', 'temp', '24', 5)"));
        Map<String, Object> row = db.fetch("select value, accesstime from persistencecache");
        assertEquals("24", row.get("value"));
        assertEquals(5, row.get("accesstime"));

        db.delete("delete from persistencecache where key = 'temp'");
        assertEquals(0, db.scalar("select count(*) from persistencecache"));
    }
}
