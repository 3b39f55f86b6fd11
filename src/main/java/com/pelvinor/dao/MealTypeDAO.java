/*
 * Cursor-returning reads for meal types and a grouped daily-progress view, built on GenericDAO's
 * raw query. On error each method logs and returns null; otherwise the caller must close the
 * cursor.
 */
package com.pelvinor.dao;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.pelvinor.dao.beans.MealType;

public class MealTypeDAO extends GenericDAO<MealType> {
	public MealTypeDAO(Context context, DatabaseHelper dbHelper) {
		super(context, dbHelper);
	}

	public Cursor loadAllMealTypesAsCursor() {

		Cursor c = null;
		try {
			String qry = "select * from meal_types";
			c = query(qry, new String[]{});
		} catch (Exception e){
			e.printStackTrace();
		}

		return c;
	}

	public Cursor loadGroupedDailyProgressAsCursor(String today) {

		Cursor c = null;
		try {
			String qry = "select * from daily_progress_grouped where dt=?";
			// today is bound as a parameter and must match the dt value exactly.
			c = query(qry, new String[] {today});
		} catch (Exception e) {
			Log.e("", e.getMessage(), e);
		}

		return c;
	}
}
