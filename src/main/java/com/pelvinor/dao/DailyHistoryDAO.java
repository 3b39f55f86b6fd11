/*
 * Serves read-only queries over the daily intake history, the RDI reference table and per-day and
 * per-meal progress, each returned as a Cursor straight to the caller. The SQL text is built once
 * into static StringBuilders by the static block and turned into a String on every call. Every
 * caller value is passed as a bind argument. Date ranges compare dt with >= and <=, so both the
 * start and the end date are included.
 */
package com.pelvinor.dao;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.pelvinor.dao.beans.DailyHistory;
import com.pelvinor.dao.beans.Profile;

public class DailyHistoryDAO extends GenericDAO<DailyHistory> {
	private static final StringBuilder PROGRESS_BY_DATE_SQL 			= new StringBuilder();
	private static final StringBuilder MONTHLY_PROGRESS_SQL 			= new StringBuilder();
	private static final StringBuilder DAILY_PROGRESS_SQL 				= new StringBuilder();
	private static final StringBuilder DAILY_PROGRESS_RANGE_SQL 		= new StringBuilder();
	private static final StringBuilder DETAILED_PROGRESS_AVERAGE_SQL 	= new StringBuilder();
	private static final StringBuilder RDI_SQL				 			= new StringBuilder();
	static{
		PROGRESS_BY_DATE_SQL.append("select * from progress_by_date where dt=?");
		MONTHLY_PROGRESS_SQL.append("select * from progress_by_date where dt >= ? and dt <= ?");
		DAILY_PROGRESS_SQL.append("select * from daily_progress where dt = ? and meal_type = ?");
		DAILY_PROGRESS_RANGE_SQL.append("select dt, tm, Long_Desc, weight, protein, kcal, carb, fat, phe from daily_progress where dt >= ? and dt <= ?");
		RDI_SQL.append("select * from rdi where ? >= Age_Low and ? <= Age_High and type = ?");
		// Averages each nutrient column over the progress_by_date rows in the range and keeps the
		// nutrient names as column names, giving one row; for example, the protein column holds
		// avg(protein) over every day from start to end.
		DETAILED_PROGRESS_AVERAGE_SQL.append("Select avg(protein) as protein,avg(kcal) as kcal,avg(carb) as carb,avg(fat) as fat,avg(phe) as phe,avg(tyrosine) as tyrosine,avg(calcium) as calcium,avg(iron) as iron,avg(magnesium) as magnesium,avg(phosphorus) as phosphorus,avg(potassium) as potassium,avg(sodium) as sodium,avg(zinc) as zinc,avg(selenium) as selenium,avg(vitamin_c) as vitamin_c,avg(pantothenic_acid) as pantothenic_acid,avg(folic_acid) as folic_acid,avg(vitamin_b6) as vitamin_b6,avg(vitamin_b12) as vitamin_b12,avg(vitamin_a) as vitamin_a,avg(vitamin_e) as vitamin_e,avg(vitamin_d) as vitamin_d,avg(cholesterol) as cholesterol,avg(folate) as folate,avg(Choline) as Choline from progress_by_date where dt>= ? and dt <= ?");
	}
	
	public DailyHistoryDAO(Context context, DatabaseHelper databaseHelper) {
		super(context, databaseHelper);
	}
	
	public Cursor progressByDateAsCursor(String date) throws Exception{
		return query(PROGRESS_BY_DATE_SQL.toString(), new String[]{date});
	}
	
	public Cursor progressByDateAsCursor(String startDate, String endDate) throws Exception{
		return query(MONTHLY_PROGRESS_SQL.toString(), new String[]{startDate, endDate});
	}
	
	/**
	 * Picks an RDI group label from the age and the profile type, then matches rows whose Age_Low
	 * to Age_High band contains that age.
	 */
	public Cursor rdiAsCursor(Profile profile) throws Exception {
		// This default stays when no branch below overrides it, for example at an age of 0.5, or
		// at an age of 9 or more with a profile type outside 0 to 3.
		String type = "Infants";
		Double age 	= profile.getAgeForRDIAsDouble();
		if(age >= 9){
			switch(profile.type){
			case 0:
				type 		= "Males";
				break;
			case 1:
				type 		= "Females";
				break;
			case 2:
				type 		= "Pregnancy";
				break;
			case 3:
				type 		= "Lactation";
				break;
			}
		}
		else if(age >= 1 && age <= 8){
			type = "Children";
		}
		
		Log.d("RDI", "Querying RDI for age: " + age + " profile: " + type);
		
		// The age is bound twice, once for each end of the band; an age of 30.0 with type 0 gives
		// the arguments "30.0", "30.0", "Males".
		String[] selectionArgs = new String[]{String.valueOf(age), String.valueOf(age), type};
		Cursor result	= query(RDI_SQL.toString(), selectionArgs);
		Log.d("RDI", "Database returned " + result.getCount() + " rows");
		return result;
	}
	
	public Cursor dailyProgressByDateAsCursor(String date, Integer mealType) throws Exception {
		// The meal type is bound as text, so mealType 2 is matched as "2"; a null mealType becomes
		// the string "null" through String.valueOf.
		return query(DAILY_PROGRESS_SQL.toString(), new String[]{date, String.valueOf(mealType)});
	}
	
	public Cursor dailyProgressByDateAsCursor(String startDate, String endDate) throws Exception {
		return query(DAILY_PROGRESS_RANGE_SQL.toString(), new String[]{startDate, endDate});
	}
	
	public Cursor averageDailyProgressByDateAsCursor(String startDate, String endDate) throws Exception {
		return query(DETAILED_PROGRESS_AVERAGE_SQL.toString(), new String[]{startDate, endDate});
	}
	
	public Cursor loadDailyRecordByIdAsCursor(Long recordId) throws Exception{
		// Uses the structured query overload with no column list, matching only the row whose _id
		// equals recordId.
		return query(null, "_id=?", new String[]{recordId.toString()}, null, null, null);
	}
}
