package com.dorromex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorromex.common.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * The database named by Constants.DB_NAME (LOCAL.sqlite or USD.sqlite) in the app's own data
 * folder, copied from the assets the first time. A file is opened once and shared by every
 * handler made for it.
 */
public class DatabaseHandler {

	/**
	 * Keyed by file path and guarded by locking on the map itself.
	 */
	private static final HashMap<String, SQLiteDatabase> openDatabases = new HashMap<String, SQLiteDatabase>();

	private final String path;
	private SQLiteDatabase database;

	public DatabaseHandler(Context context) throws IOException {
		File file = context.getApplicationContext().getDatabasePath(Constants.DB_NAME);
		path = file.getPath();
		// Locked so two handlers made at once do not both copy the asset into the same file.
		synchronized (openDatabases) {
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				InputStream in = context.getAssets().open(Constants.DB_NAME);
				OutputStream out = new FileOutputStream(file);
				boolean copied = false;
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1)
						out.write(buffer, 0, n);
					out.close();
					copied = true;
				} finally {
					// A failed copy closes and deletes the partial file, so the next handler
					// copies again rather than opening a truncated database.
					if (!copied) {
						try {
							out.close();
						} catch (IOException ignored) {
						}
						file.delete();
					}
					in.close();
				}
			}
		}
	}

	public boolean isOpen() {
		return database != null && database.isOpen();
	}

	public void openDatabase() {
		synchronized (openDatabases) {
			database = openDatabases.get(path);
			// A database closed elsewhere is reopened and replaces the shared entry.
			if (database == null || !database.isOpen()) {
				database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
				openDatabases.put(path, database);
			}
		}
	}

	/** The rows of a query, or null when the SQL fails. */
	public Cursor executeRawSQL(String sql) {
		try {
			// openDatabase must have run first; until then database is null.
			return database.rawQuery(sql, null);
		} catch (SQLException e) {
			Log.e("DatabaseHandler", sql, e);
			return null;
		}
	}

	/** Runs a statement: 0 on success, 1 when the SQL fails. */
	public int executeSQL(String sql) {
		try {
			database.execSQL(sql);
			return 0;
		} catch (SQLException e) {
			Log.e("DatabaseHandler", sql, e);
			return 1;
		}
	}
}
