/*
 * Holds one dated tracker entry of weight and phe values and validates it. The public column-name
 * constants repeat the names used in the Column annotations.
 */
package com.pelvinor.dao.beans;

import android.database.Cursor;

import com.pelvinor.dao.annotations.Column;
import com.pelvinor.dao.annotations.ColumnType;
import com.pelvinor.dao.annotations.Table;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@Table(value = "tracker_weight")
public class WeightTrack extends SyncableEntity {

	private static final long serialVersionUID = -6340317179170353774L;

	public static final String WEIGHT_COLUMN = "weight";

	public static final String PHE_COLUMN = "phe";

	public static final String DATE_COLUMN = "date";

	/**
	 * Compared in validate against the current time in milliseconds, so it holds a millisecond
	 * timestamp.
	 */
	@Column(name = "date", type = ColumnType.LONG)
	public Long date;

	@Column(name = WEIGHT_COLUMN, type = ColumnType.DOUBLE)
	public Double weight = 0d;

	@Column(name = PHE_COLUMN, type = ColumnType.DOUBLE)
	public Double phe = 0d;

	public Double getWeight() {
		return weight;
	}

	public Double getPhe() {
		return phe;
	}

	public void setWeight(Double weight) {
		this.weight = weight;
	}

	@Override
	public void readFromCursor(Cursor c) {
	}

	@Override
	public List<String> validate() {
		List<String> errors = new ArrayList<String>();
		// Rejects an entry only when both values are exactly zero; one nonzero value is enough,
		// even a negative one.
		if (this.getWeight() == 0d && this.getPhe() == 0d) {
			errors.add("At least one of the weight or phenylalanine values should be greater than zero.");
		}
		DateTime dt = DateTime.now(TimeZone.getDefault());
		if (this.date > dt.getMilliseconds(TimeZone.getDefault())) {
			errors.add("Date in future is not allowed.");
		}
		return errors;
	}
}
