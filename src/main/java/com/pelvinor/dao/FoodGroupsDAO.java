/*
 * Reads food groups: the groups flagged as the user's own, sorted by English description, and a
 * single group by id as a Cursor.
 */
package com.pelvinor.dao;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.pelvinor.dao.beans.FoodGroup;

import java.util.List;

public class FoodGroupsDAO extends GenericDAO<FoodGroup>{

	public FoodGroupsDAO(Context context, DatabaseHelper databaseHelper) {
		super(context, databaseHelper);
	}
	
	public List<FoodGroup> loadMyGroups(){
		return loadByCriteria("my_group=?", new String[]{String.valueOf(1)}, "FdGrp_Desc_en");
	}
	
	public Cursor loadFoodGroup(int foodGroupId){
		// Stays null when the query throws; the error is logged, so callers must check for null.
		Cursor result = null;
		try{
			result = query(null, "_id=?", new String[]{String.valueOf(foodGroupId)}, null, null, null);
		}
		catch(Exception e){
			Log.e("FoodGroupsDAO", "Throw exception while loading food groups cursor", e);
		}
		return result;
	}
}
