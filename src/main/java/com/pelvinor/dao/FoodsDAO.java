/*
 * Manages food records and keeps the FTS_FoodDictionary search table in step with them. Saves and
 * deletes touch both tables, and name and category searches read from the search table. Other
 * methods read nutrient data, servings and favourites as Cursors, or sort a group's foods by one
 * nutrient. Writes that change food data notify Android's BackupManager so that the change can be
 * backed up.
 */
package com.pelvinor.dao;

import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.pelvinor.dao.beans.Food;

import java.util.List;

public class FoodsDAO extends GenericDAO<Food> {
	private static final StringBuilder FOOD_DETAILS_SQL = new StringBuilder();
	static {
		FOOD_DETAILS_SQL.append("select * from nut_data where _id=?");
	}

	public FoodsDAO(Context context, DatabaseHelper databaseHelper) {
		super(context, databaseHelper);
	}

	public Food loadFoodById(Long foodId) throws Exception {
		// Narrows the Long id to an int for the base loadById.
		return loadById(foodId.intValue());
	}

	public Cursor loadFoodByIdAsCursor(Long foodId) throws Exception {
		return query(FOOD_DETAILS_SQL.toString(),
				new String[] { foodId.toString() });
	}

	public Cursor loadServingByFoodAsCursor(Long foodId) throws Exception {
		return query("select w._id, w.amount, w.desc, w.gm_weight from weight w where ndb_no=? order by seq;",
				new String[]{String.valueOf(foodId)});
	}

	public Cursor sortFoodByNutrientAsCursor(Integer groupCd, String nutrientName, String[] cols) throws Exception{
		// An empty limit string adds nothing after the sort, so all matching rows are returned.
		return sortFoodByNutrientAsCursor(groupCd, nutrientName, cols, "");
	}
	
	public Cursor sortFoodByNutrientAsCursor(Integer groupCd, String nutrientName, String[] cols, int limit) throws Exception{
		return sortFoodByNutrientAsCursor(groupCd, nutrientName, cols, "LIMIT " + limit);
	}
	
	/**
	 * nutrientName is used as a column in both the filter and the sort, so only foods with a
	 * positive value for it are kept. With "protein" and a limit of 10, the sort text is "protein
	 * DESC LIMIT 10".
	 */
	public Cursor sortFoodByNutrientAsCursor(Integer groupCd, String nutrientName, String[] cols, String limit) throws Exception{
		return query(cols, nutrientName + " > 0 and FdGrp_Cd = ?", new String[]{String.valueOf(groupCd)}, null, null, nutrientName + " DESC " + limit);
	}
	
	public Food loadFoodByBarCode(String barCode){
		Food result = null;
		List<Food> foods = loadByCriteria("barCode=?", new String[]{barCode}, null);
		// Several foods can share a barcode. Only the first is returned, and null is returned when
		// none match.
		if(foods.size() >= 1){
			result = foods.get(0);
		}
		else{
			Log.w("", "No records found for the barcode.");
		}
		return result;
	}
	
	public Cursor fuzzySearchByFoodName(String query) {
		String sql = context.getString(R.string.SuggestQuery);
		// Turns each word into a prefix term: "Green Bean" becomes "green* bean", and the trailing
		// star added below makes it "green* bean*".
		query = query.replaceAll(" ", "* ").toLowerCase();
		Cursor result = getWritableDatabase().rawQuery(sql, new String[]{query + "*"});
		return result;
	}

	@Override
	public long insertOrUpdate(Food food) throws Exception {
		long recordId = super.insertOrUpdate(food);
		// Only a positive id from the base save is mirrored into the search table, so a failed
		// save leaves that table untouched.
		if (recordId > 0) {
			ContentValues values = new ContentValues();
			values.put("_id", recordId);
			values.put("suggest_text_1", food.name);
			values.put("suggest_intent_data", recordId);
			values.put("FdGrp_Cd", food.foodGroup._id);
			values.put("suggest_text_2", food.foodGroup.getName());

			// A food with a non-null _id updates its existing search row; otherwise a new row is
			// inserted, keyed by the returned id.
			if (food._id != null) {
				getWritableDatabase().update("FTS_FoodDictionary", values,
						"_id=" + recordId, new String[0]);
			} else {
				getWritableDatabase().insertOrThrow("FTS_FoodDictionary",
						null, values);
			}
			BackupManager bm = new BackupManager(context);
			bm.dataChanged();
		}
		return recordId;
	}

	@Override
	public void delete(Integer foodId) {
		// Removes the search row with the same id so that a deleted food stops showing up in
		// searches.
		super.delete(foodId);
		getWritableDatabase().delete("FTS_FoodDictionary",
				"_id=" + foodId, new String[0]);
	}

	public void setFavorite(Long foodId, int favorite) {
		ContentValues values = new ContentValues();
		values.put("favorite", favorite);
		getWritableDatabase().update(this.getTableName(), values,
				"_id=?", new String[] { foodId.toString() });
		getWritableDatabase().close();
		BackupManager bm = new BackupManager(context);
		bm.dataChanged();
	}

	public Cursor loadFoodGroupsByQueryAsCursor(String query) {
		Cursor c = null;
		if(query != null && !query.equals("")){
			c = fuzzySearchByFoodName(query);
		}
		else{
			// Lists every food group, aliasing the description as suggest_text_1 and adding an
			// empty suggest_text_2.
			String sqlAll = "Select _id, FdGrp_Desc_en suggest_text_1, '' suggest_text_2 from fd_group order by FdGrp_Desc_en";
			try {
				c = this.query(sqlAll, new String[] {});
			} catch (Exception e) {
				// On failure the error is logged and the method returns null.
				Log.e("", e.getMessage(), e);
			}
		}
		return c;
	}

	public Cursor loadFavoriteFoodAsCursor() throws Exception {
		String tableName = "nut_data";
		String[] columns = new String[] { "_id", "Long_Desc" };
		String whereClause = "favorite = 1";
		String[] selectionArgs = new String[] {};
		String orderBy = "Long_Desc";
		return query(tableName, columns, whereClause, selectionArgs, null,
				null, orderBy);
	}

	public Cursor filterFoodByCategoryIdAsCursor(Integer categoryId, String query_term) {
		StringBuilder sql = new StringBuilder();
		String[] args = new String[]{};
		sql.append(" Select _id, suggest_text_1 from FTS_FoodDictionary where FdGrp_Cd=");
		sql.append(categoryId);
	    // With an empty term, every food in the category is listed. Otherwise the term is a prefix
	    // match, so "app" matches words that start with app.
	    if(query_term.length() != 0) {
	        sql.append(" and suggest_text_1 MATCH ?");
	        args = new String[]{query_term + "*"};
	    }
	    sql.append(" order by suggest_text_1");
	    Cursor c = null;
	    try {
			c 	= this.query(sql.toString(), args);
		} catch (Exception e) {
			Log.e("", e.getMessage(), e);
		}
	    return c;
	}
}
