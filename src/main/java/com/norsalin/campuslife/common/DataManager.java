/*
 * Opens the SQLite database file sparkbuffer.tmp at version 1 and passes R.raw.buffer to
 * setCreateResource.
 */
package com.norsalin.campuslife.common;

import android.content.Context;

import com.renvivex.database.SqliteDatabase;
import com.norsalin.campuslife.R;

public class DataManager extends SqliteDatabase {
    private static final int DatabaseVersion = 1;

    public DataManager(Context context) {
        this(context, "sparkbuffer.tmp", DatabaseVersion);
        setCreateResource(R.raw.buffer);
    }

    /**
     * Private, so outside callers cannot choose another file name or version.
     */
    private DataManager(Context context, String name, int version) {
        super(context, name, version);
    }
}
