/*
 * Entity for the meal_types table with a single Type text column, which toString returns. Equality
 * holds for any BaseEntity whose _id equals this one's non-null _id, so a MealType equals a Food
 * sharing _id 3 from this side.
 */
package com.pelvinor.dao.beans;

import android.database.Cursor;

import com.pelvinor.dao.annotations.Column;
import com.pelvinor.dao.annotations.ColumnType;
import com.pelvinor.dao.annotations.Table;

import java.util.List;

@Table("meal_types")
public class MealType extends SyncableEntity {
	public static final String TYPE = "Type";
	@Column(name = TYPE, type = ColumnType.STRING)
	public String type = "";

	private static final long serialVersionUID = 2825001742355858697L;

	@Override
	public void readFromCursor(Cursor c) {
		
	}

	@Override
	public String toString() {
		return type;
	}

	@Override
	public List<String> validate() {
		return null;
	}
	
	@Override
	public boolean equals(Object obj) {
	    return this._id!=null && obj instanceof BaseEntity && this._id.equals(((BaseEntity)obj)._id);
	}
}
