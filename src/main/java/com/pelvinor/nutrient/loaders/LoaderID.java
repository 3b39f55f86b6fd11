/*
 * Loader ids for LoaderManager and CCListener. Every id is positive, so CCListener accepts
 * registration under each of them, and every id is distinct, so each one selects its own set of
 * loaders.
 */
package com.pelvinor.nutrient.loaders;

public interface LoaderID {
	public static final int FAVORITES_LOADER_ID = 100;
	public static final int DAILY_RECORDS_LOADER_ID = 200;
	public static final int DAILY_TOTALS_LOADER_ID = 300;
	public static final int RDI_LOADER_ID = 400;
	public static final int FOOD_NUTRITION_INFO_LOADER_ID= 500;
	public static final int DAILY_HISTORY_RECORD_LOADER_ID = 600;
	public static final int MEAL_TYPES_LOADER_ID = 700;
	public static final int FOOD_SERVINGS_LOADER_ID = 800;
	
	public static final int QUICK_SEARCH_LOADER_ID = 900;
	public static final int FOOD_LIST_LOADER_ID = 950;
	public static final int FOOD_GROUP_LOADER_ID = 1000; 
	public static final int FOOD_GROUPS_LOADER_ID = 1100;
}
