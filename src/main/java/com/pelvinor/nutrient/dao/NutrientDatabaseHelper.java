/*
 * Provides a single shared helper for diet.db that builds the schema from the db_create raw
 * resource and migrates it with statements from db_update. getInstance must have been called
 * before onCreate or onUpgrade run, because both read resources through the static context stored
 * on that first call.
 */
package com.pelvinor.nutrient.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelvinor.dao.DatabaseHelper;
import com.pelvinor.nutrient.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class NutrientDatabaseHelper extends DatabaseHelper {

	private static NutrientDatabaseHelper mInstance = null;
	private static Context context = null;
	public static final String DATABASE_NAME = "diet.db";
	public static final int DATABASE_VERSION = 38;


	public static synchronized DatabaseHelper getInstance(Context ctx) {

		if (mInstance == null)
		{
			// Keeps the context from the first call only; later calls with other contexts return
			// the existing instance unchanged.
			context = ctx;
			mInstance = new NutrientDatabaseHelper(ctx.getApplicationContext());
			Log.d("DatabaseHelper", "new Instance of NutrientDatabaseHelper");
		}
		return mInstance;
	}

	private NutrientDatabaseHelper(Context context)
	{
		super(context, DATABASE_NAME, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		try
		{
			Log.d("DatabaseHelper", "onCreate: Executing create scripts");

			List<String> sqlList = new ArrayList<String>();

			db.beginTransaction();
			InputStream in = context.getResources().openRawResource(R.raw.db_create);
			BufferedReader b = new BufferedReader(new InputStreamReader(in, "utf-8"));

			String line;
			while ( (line = b.readLine()) != null) sqlList.add(line);
			b.close();
			execMultipleSQL(db, sqlList);
			db.setTransactionSuccessful();

		}
		catch (IOException e)
		{
			// A read error is only logged, and because setTransactionSuccessful is not reached,
			// endTransaction rolls back anything already run.
			Log.e("Error reading db_create.sql", e.toString());
		}
		catch (SQLException e)
		{
			Log.e("Error creating tables and debug data", e.toString());
			throw e;
		}
		finally
		{
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{			
		Log.i("DAO", "Upgrading database from version " + oldVersion + " to " + newVersion);
		InputStream in = context.getResources().openRawResource(R.raw.db_update);
		boolean versionMatch = false;
		db.beginTransaction();
		try
		{
			BufferedReader b = new BufferedReader(new InputStreamReader(in, "utf-8"));
			String line = null;
			// Statements are executed starting from the "--<oldVersion>" marker line
			while ( (line = b.readLine()) != null) 
			{
				// Once the marker for the old version is found, matching never turns off, so
				// upgrading from 35 to 38 runs the statements under --35 and every later marker
				// through the end of the file.
				if(line.trim().equals("--" + oldVersion))
				{
					versionMatch = true;
					Log.d("DAO", "Found upgrade statements for version: " + oldVersion);
				}

				// Blank lines and lines starting with "--" are skipped, and each other line is run
				// as one statement. If no marker matches, nothing runs and the transaction still
				// commits.
				if(line.trim().length() > 0 && !line.startsWith("--") && versionMatch)
				{
					db.execSQL(line.trim());
				}
			}
			b.close();
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			Log.e("Error upgrading tables", e.toString(), e);
			// Any failure skips setTransactionSuccessful, so endTransaction rolls back every
			// statement of the upgrade.
			throw new RuntimeException("An error has occurred while upgrading database.");
		}
		finally
		{
			db.endTransaction();
		}
	}	
}
