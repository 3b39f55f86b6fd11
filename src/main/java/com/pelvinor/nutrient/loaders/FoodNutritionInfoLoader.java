/*
 * Loads one food's nutrition row through FoodsDAO, using food_id from the bundle given at
 * construction. Bundle.getLong returns 0 when the key is absent. Any exception, including one from
 * a null bundle, is logged, shown as a long toast, and yields a null cursor.
 */
package com.pelvinor.nutrient.loaders;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.pelvinor.dao.FoodsDAO;
import com.pelvinor.dao.utils.Utils;
import com.pelvinor.nutrient.dao.NutrientDatabaseHelper;

public class FoodNutritionInfoLoader extends CustomCursorLoader {
	private Context ctx;
	private Bundle args;
	
	public FoodNutritionInfoLoader(Context ctx, Bundle args, int loaderId) {
		super(ctx, loaderId);
		this.ctx = ctx;
		this.args = args;
	}

	@Override
	public Cursor queryData() {
		Cursor c = null;
		FoodsDAO dao = new FoodsDAO(ctx, NutrientDatabaseHelper.getInstance(ctx));
		try{
			Long id = Long.valueOf(args.getLong("food_id"));
			Log.d("NutritionInfoFragment", "Loading nutrition info for food id: " + id);
			c = dao.loadFoodByIdAsCursor(id);
		} catch (Exception e){
			Log.e("", "Failed loading food details", e);
			Utils.longToast(ctx, e.getMessage());
		}
		return c;
	}
}
