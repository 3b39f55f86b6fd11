package com.pelvinor.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * Base of the application's database helpers. SQL scripts hold one statement a line; blank lines
 * and "--" comment lines are skipped.
 */
public abstract class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	public void execMultipleSQL(SQLiteDatabase db, List<String> lines) {
		for (String line : lines) {
			String sql = line.trim();
			if (sql.length() > 0 && !sql.startsWith("--")) {
				db.execSQL(sql);
			}
		}
	}
}
