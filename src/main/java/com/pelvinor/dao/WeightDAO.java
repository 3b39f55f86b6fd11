/*
 * Loads the Weight rows for one food by matching ndb_no to foodId as text, ordered by the seq
 * column.
 */
package com.pelvinor.dao;

import android.content.Context;

import com.pelvinor.dao.beans.Weight;

import java.util.List;

public class WeightDAO extends GenericDAO<Weight> {

	public WeightDAO(Context context, DatabaseHelper dbHelper) {
		super(context, dbHelper);
	}

	public List<Weight> loadWeight(long foodId) {
		return loadByCriteria("ndb_no=?", new String[] { String.valueOf(foodId) }, "seq");
	}
}
