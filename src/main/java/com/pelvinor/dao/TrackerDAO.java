/*
 * Weight-tracker data access adding a lookup by date, the newest nonzero weight or phe reading,
 * and a hard delete. The two latest methods find the newest row's _id with a raw query and then
 * reload the full entity through loadById.
 */
package com.pelvinor.dao;

import android.content.Context;
import android.database.Cursor;

import com.pelvinor.dao.beans.WeightTrack;

import java.util.List;

public class TrackerDAO extends GenericDAO<WeightTrack> {
	public TrackerDAO(Context context, DatabaseHelper dbHelper) {
		super(context, dbHelper);
	}

	public WeightTrack loadOrCreate(Long date) {

		// Compares the stored date with the decimal text of the argument, and a null date throws
		// here.
		List<WeightTrack> list = this.loadByCriteria("date=?",
				new String[] { date.toString() }, "");

		if (list != null && list.size() > 0) {
			return list.get(0);
		} else {
			// Not saved; the caller decides whether to persist it.
			return new WeightTrack();
		}
	}

	public Cursor loadAllAsCursor() throws Exception {
		String qry = "Select * from tracker_weight order by date DESC";
		return this.query(qry, new String[] {});
	}

	public WeightTrack getLatestWeight() throws Exception {
		
		String qry = "Select * from tracker_weight where weight > 0 order by date DESC LIMIT 1";
		Cursor c = query(qry, new String[] {});

		WeightTrack track;
		if (c.moveToFirst()) {

			int i = c.getColumnIndex("_id");
			Long v = c.getLong(i);
			// loadById skips rows flagged deleted, so if the newest weight row has deleted = 1
			// this returns null instead of an older row.
			track = this.loadById(v.intValue());
		} else {
			track = null;
		}
		c.close();

		return track;
	}

	public WeightTrack getLatestPhe() throws Exception {

		String qry = "Select * from tracker_weight where phe > 0 order by date DESC LIMIT 1";
		Cursor c = query(qry, new String[] {});

		WeightTrack track;
		if (c.moveToFirst()) {

			int i = c.getColumnIndex("_id");
			Long v = c.getLong(i);
			track = this.loadById(v.intValue());
		} else {
			track = null;
		}
		c.close();

		return track;
	}

	public void deleteById(long id) {
		// Removes the row outright and leaves the helper open.
		getWritableDatabase().delete(this.getTableName(), "_id=?",
				new String[] { String.valueOf(id) });
	}
}
