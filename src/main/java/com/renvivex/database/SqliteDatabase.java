/*
 * Runs raw SQL strings against an Android SQLite file and turns cursor rows into maps keyed by
 * column name. Each query and write method holds both the instance monitor and a private lock,
 * opens the database through the helper, runs its SQL and logs it when debug is on. All of them
 * except executeBatch also close the database. Schema setup comes from raw resources: onCreate
 * runs the create script and onUpgrade walks the versions running the registered scripts. The
 * builder setters must be called before the first open, because the helper runs onCreate or
 * onUpgrade at that point.
 */
package com.renvivex.database;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.renvivex.log.L;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class SqliteDatabase extends SQLiteOpenHelper implements Database {

	private static final String TAG = SqliteDatabase.class.getName();
	/**
	 * Used only by execProfile to open the raw script resources.
	 */
	private Context context;
	private boolean debug = false;
	/**
	 * Passed unchanged to execProfile by onCreate; stays -1 unless setCreateResource is called.
	 */
	private int createResourceId = -1;
	private Hashtable<Integer, Integer> upgradeResourceIds = new Hashtable<Integer, Integer>();
	/**
	 * Taken inside the synchronized methods, so every call holds both this monitor and this lock.
	 */
	private final Object lock = new Object();

	public SqliteDatabase(Context context, String dbName, int dbVersion) {
		super(context, dbName, null, dbVersion);
		this.context = context;
	}

	public SqliteDatabase setCreateResource(int resourceId) {
		this.createResourceId = resourceId;
		return this;
	}

	/**
	 * The key is the old version. onUpgrade runs the script of each version from the old one up,
	 * so a jump from 1 to 3 runs the scripts registered under 1 and 2.
	 */
	public SqliteDatabase addUpgradeResource(int version, int resourceId) {
		this.upgradeResourceIds.put(version, resourceId);
		return this;
	}

	public SqliteDatabase setDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	/**
	 * Builds a new HashMap for each row, so a query with no rows gives an empty list, not null.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public synchronized List<Map<String, Object>> query(String sql) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		synchronized(lock) {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery(sql, null);
			// Column names are read once before the loop so that each row reuses them.
			int columnCount = c.getColumnCount();
			String[] columnNames = new String[columnCount];
			
			for (int i = 0; i < columnCount; i++) {
				columnNames[i] = c.getColumnName(i);
			}
	
			while (c.moveToNext()) {
				HashMap<String, Object> fields = new HashMap<String, Object>();
				for (int j = 0; j < columnCount; j++) {
					// Duplicate column names share one key, so the later column wins; "select
					// a.id, b.id" leaves only b's value under "id".
					fields.put(columnNames[j], getObject(c, j));
				}
				result.add(fields);
			}
			c.close();
			db.close();
			printDebugInfo(sql);
		}
		return result;
	}

	/**
	 * Only the first row is read and the rest are ignored; returns null when the query yields no
	 * rows.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public synchronized Map<String, Object> fetch(String sql) {
		Map<String, Object> fields = null;
		synchronized(lock) {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery(sql, null);
			int columnCount = c.getColumnCount();
			String[] columnNames = new String[columnCount];
			
			for (int i = 0; i < columnCount; i++) {
				columnNames[i] = c.getColumnName(i);
			}
	
			if (c.moveToNext()) {
				fields = new HashMap<String, Object>();
				for (int j = 0; j < columnCount; j++) {
					fields.put(columnNames[j], getObject(c, j));
				}
			}
			c.close();
			db.close();
			printDebugInfo(sql);
		}
		return fields;
	}

	/**
	 * Returns the first column of the first row; null means either no rows or a NULL value, and
	 * the caller cannot tell which.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public synchronized Object scalar(String sql) {
		Object result = null;
		synchronized(lock) {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery(sql, null);
			if (c.moveToNext()) {
				result = getObject(c, 0);
			}
			c.close();
			db.close();
			printDebugInfo(sql);
		}
		return result;
	}

	public synchronized void execute(String sql) {
		synchronized(lock) {
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL(sql);
			db.close();
			printDebugInfo(sql);
		}
	}
	
	/**
	 * Returns the rowid of the row just inserted, or -1 if the rowid query returns nothing.
	 */
	public synchronized int insert(String sql) {
		int id = -1;
		synchronized(lock) {
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL(sql);
			// Must run on the same connection and before close, since last_insert_rowid reports
			// the latest insert made on that connection.
			Cursor idCursor = db.rawQuery("select last_insert_rowid()", null);
			if (idCursor.moveToNext()) {
				id = idCursor.getInt(0);
			}
			idCursor.close();
			db.close();
			printDebugInfo(sql);
		}
		return id;
	}

	/**
	 * Runs the statement through execute and returns 0 in every case, not a changed-row count.
	 */
	public synchronized int update(String sql) {
		this.execute(sql);
		return 0;
	}

	/**
	 * Delegates to update, so it also returns 0.
	 */
	public synchronized int delete(String sql) {
		return this.update(sql);
	}

	/**
	 * Runs all statements in one transaction. If any execSQL throws, setTransactionSuccessful is
	 * skipped and endTransaction rolls back the earlier statements, and the exception propagates.
	 */
	public synchronized void executeBatch(List<String> sqls) {
		if (sqls == null) return;
		synchronized(lock) {
			SQLiteDatabase db = this.getWritableDatabase();
			db.beginTransaction();
			try {
				for (String sql : sqls) {
					db.execSQL(sql);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			// Logging happens only after the commit, so a failed batch logs nothing.
			for (String sql : sqls) {
				printDebugInfo(sql);
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.execProfile(db, this.createResourceId);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (int version = oldVersion; version < newVersion; version++) {
			// A version with no registered script is skipped.
			if (this.upgradeResourceIds.containsKey(version)) {
				this.execProfile(db, this.upgradeResourceIds.get(version));
			}
		}
	}

	/**
	 * Reads the resource line by line and hands each line to execSQL, so each statement must sit
	 * on one line.
	 */
	private void execProfile(SQLiteDatabase db, int resourceId) {
		db.beginTransaction();
		try {
			InputStream inputStream = context.getResources().openRawResource(resourceId);
			InputStreamReader inStreamReader = new InputStreamReader(inputStream);
			BufferedReader bufferedReader = new BufferedReader(inStreamReader);
			try {
				String line = null;
				while ((line = bufferedReader.readLine()) != null) {
					db.execSQL(line);
				}
			} catch (IOException e) {
				// Lines run before a read failure are still committed, because the method goes on
				// to setTransactionSuccessful.
				L.e(this.getClass().getName(), e.getMessage());
			} finally {
				try {
					bufferedReader.close();
					inStreamReader.close();
					inputStream.close();
				} catch (IOException e) {
					L.e(this.getClass().getName(), e.getMessage());
				}
			}
		} catch (Resources.NotFoundException e) {
			// Do nothing, just send a warn logging.
			L.w(TAG, "execute finished with warnings");
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Output also passes L's own level gate, so it reaches Log only when LOG_LEVEL is at least
	 * DEBUG. Registered handlers receive it either way.
	 */
	private void printDebugInfo(String sql) {
		if (this.debug) {
			L.d(TAG, sql);
		}
	}

	/**
	 * Cursor.getType needs API level 11, hence the TargetApi annotation.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private Object getObject(Cursor c, int index) {
		int type = c.getType(index);
		Object res = null;

		if (type == Cursor.FIELD_TYPE_BLOB) {
			// A BLOB is returned as a byte[].
			res = c.getBlob(index);
		} else if (type == Cursor.FIELD_TYPE_FLOAT) {
			// FLOAT and INTEGER come back as Double and Long, so callers must cast to those
			// types. An unrecognised type gives null.
			res= c.getDouble(index);
		} else if (type == Cursor.FIELD_TYPE_INTEGER) {
			res = c.getLong(index);
		} else if (type == Cursor.FIELD_TYPE_NULL) {
			res = null;
		} else if (type == Cursor.FIELD_TYPE_STRING) {
			res = c.getString(index);
		}

		return res;
	}
}
