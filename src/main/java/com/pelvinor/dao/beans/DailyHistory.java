/*
 * Entity for the daily_history table: one logged serving of a food with its meal type, amounts,
 * weights, date and time. convert stores food and mealType as their _id values in the foodId and
 * meal_type columns. readFromCursor reverses this by building stub Food and MealType objects that
 * carry only _id. The remaining columns are read directly, including the inherited serverId,
 * dirty, deleted and version fields.
 */
package com.pelvinor.dao.beans;

import android.database.Cursor;

import com.pelvinor.dao.FoodsDAO;
import com.pelvinor.dao.MealTypeDAO;
import com.pelvinor.dao.annotations.Column;
import com.pelvinor.dao.annotations.ColumnType;
import com.pelvinor.dao.annotations.OneToOne;
import com.pelvinor.dao.annotations.Table;

import java.util.List;

@Table("daily_history")
public class DailyHistory extends SyncableEntity {
	private static final long serialVersionUID = -212273204566769556L;

	@Column(name = "number_of_servings", type = ColumnType.INTEGER)
	public Integer numberOfServings;

	@Column(name = "weight", type = ColumnType.DOUBLE)
	public Double weight;

	@Column(name = "user_entered_weight", type = ColumnType.DOUBLE)
	public Double userWeight;

	@Column(name = "units", type = ColumnType.DOUBLE)
	public Double units;

	@Column(name = "date", type = ColumnType.STRING)
	public String date;

	@Column(name = "time", type = ColumnType.LONG)
	public Long time;

	@Column(name = "weight_id", type = ColumnType.INTEGER)
	public Integer weightId;
	
	@OneToOne(name = "foodId", dao = FoodsDAO.class)
	public Food food;
	@OneToOne(name = "meal_type", dao = MealTypeDAO.class)
	public MealType mealType;
    
    @Override
    public void readFromCursor(Cursor c) {
		// Columns are looked up by name, so the cursor must contain each column read here.
		_id=c.getInt(c.getColumnIndex("_id"));
		serverId=c.getLong(c.getColumnIndex("serverId"));
		dirty=c.getInt(c.getColumnIndex("dirty"));
		deleted=c.getInt(c.getColumnIndex("deleted"));
		version=c.getInt(c.getColumnIndex("version"));
		date=c.getString(c.getColumnIndex("date"));
		time=c.getLong(c.getColumnIndex("time"));
		weight=c.getDouble(c.getColumnIndex("weight"));
		userWeight=c.getDouble(c.getColumnIndex("user_entered_weight"));
		units=c.getDouble(c.getColumnIndex("units"));
		weightId=c.getInt(c.getColumnIndex("weight_id"));
		numberOfServings=c.getInt(c.getColumnIndex("number_of_servings"));
		// Only _id is filled, from the foodId column; every other Food field keeps its default,
		// e.g. favorite stays 0 and barCode stays empty.
		food=new Food();
		food._id=c.getInt(c.getColumnIndex("foodId"));
		mealType=new MealType();
		mealType._id=c.getInt(c.getColumnIndex("meal_type"));
	}
    
    @Override
    public List<String> validate() {
	    return null;
    }
}
