/*
 * Holds a stored person profile and derives nutrition figures from it. Weight is normalised to
 * kilograms through weightUnit, and height to centimetres through heightCmConversion. These, with
 * the age taken from the birth-date fields, feed getBMR, which getCaloriesNeeds scales by an
 * activity multiplier. All age helpers measure up to today in the default time zone, so their
 * results change with the clock.
 */
package com.pelvinor.dao.beans;

import android.database.Cursor;
import android.util.Log;

import com.pelvinor.dao.annotations.Column;
import com.pelvinor.dao.annotations.ColumnType;
import com.pelvinor.dao.annotations.Table;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.Period;

@Table(value = "profile")
public class Profile extends SyncableEntity {

	public static final double POUNDS_TO_KG = 0.453592;

	private static final long serialVersionUID = -6340317179170353774L;

	@Column(name = "name", type = ColumnType.STRING)
	public String name;

	@Column(name = "type", type = ColumnType.INTEGER)
	public int type = 0;

	@Column(name = "dobYear", type = ColumnType.INTEGER)
	public Integer dobYear = 0;

	@Column(name = "dobMon", type = ColumnType.INTEGER)
	public Integer dobMon = 0;

	@Column(name = "dobDay", type = ColumnType.INTEGER)
	public Integer dobDay = 0;

	@Column(name = "weight", type = ColumnType.DOUBLE)
	public Double weight = 0d;

	@Column(name = "wtype", type = ColumnType.INTEGER)
	public Integer weightUnit = 1; // pounds

	@Column(name = "pheTolerance", type = ColumnType.INTEGER)
	public Integer pheTolerance = 0;

	@Column(name = "height", type = ColumnType.DOUBLE)
	public Double height = 0d;

	@Column(name = "heightCmConversion", type = ColumnType.DOUBLE)
	public Double heightCmConversion = 0d;

	/**
	 * Activity multipliers indexed directly by activityLevel, so only levels 0 to 4 are valid; any
	 * other level makes getCaloriesNeeds throw IndexOutOfBoundsException.
	 */
	private static List<Double> activityFactor = new ArrayList<Double>(5);
	@Column(name = "activityLevel", type = ColumnType.INTEGER)
	public int activityLevel = 0;

	static {
		activityFactor.add(1.2);
		activityFactor.add(1.375);
		activityFactor.add(1.55);
		activityFactor.add(1.725);
		activityFactor.add(1.9);
	}

	/**
	 * Rounds BMR times the activity multiplier, e.g. a BMR of about 1707.99 at level 2 gives
	 * 1707.99 x 1.55 = 2647.38, returned as 2647.
	 */
	public Long getCaloriesNeeds() {
		Double bmr = getBMR();
		return Math.round(bmr * activityFactor.get(activityLevel));
	}

	/**
	 * Uses the full age, with months as a fraction, rather than whole years. E.g. type 0 with
	 * 69.85 kg, 177.8 cm and age 30 gives 66 + 957 + 889 - 204, about 1708.
	 */
	public Double getBMR() {
		return type == 0 ?
		// BMR=66+13.7W+5H-6.8A
				66 + 13.7 * getWeightInKG() + 5 * getHeightInCm() - 6.8 * getFullAge() :
				type == 1 ?
				// BMR=655+9.6W+1.8H-4.7A
				655 + 9.6 * getWeightInKG() + 1.8 * getHeightInCm() - 4.7 * getFullAge() :
						0;
	}

	public void setHeight(Double v) {
		this.height = v;
	}

	public void setHeightCmConversion(Double v) {
		this.heightCmConversion = v;
	}

	public double getHeightInCm() {
		return getHeight() * getHeightCmConversion();
	}

	public Double getHeight() {
		return height;
	}

	public Double getHeightCmConversion() {
		return heightCmConversion;
	}

	public Integer getDobYear() {
		return dobYear;
	}

	public Integer getDobMon() {
		return dobMon;
	}

	public Integer getDobDay() {
		return dobDay;
	}

	public boolean isWeightInPounds() {
		return weightUnit == 1;
	}

	public boolean isHeightInCentimeters() {
		return heightCmConversion == 1d;
	}

	public void setWeightUnit(Integer v) {
		this.weightUnit = v;
	}

	public Double getWeightInKG() {
		return isWeightInPounds() ? getWeight() * POUNDS_TO_KG : getWeight();
	}

	public Double getWeight() {
		return weight;
	}

	public void setWeight(Double weight) {
		this.weight = weight;
	}

	public Integer getPheTolerance() {
		return pheTolerance;
	}

	/**
	 * Multiplies kilograms by the tolerance and truncates toward zero, e.g. 20 kg with tolerance
	 * 25 gives 500.
	 */
	public Integer getPhenylalanineMg() {
		return (int) (getWeightInKG() * (getPheTolerance()));
	}

	@Override
	public void readFromCursor(Cursor c) {
	}

	@Override
	public List<String> validate() {
		return validate(false);
	}

	/**
	 * Collects every failed rule rather than stopping at the first, and an empty list means valid.
	 * The tolerance rule applies only when the caller passes true.
	 */
	public List<String> validate(boolean isPKUApp) {
		List<String> errors = new ArrayList<String>();
		if (this.isDOBInFuture()) {
			errors.add("Date of birth can not be in future.");
		}
		if (this.getAgeForRDIAsDouble() > 70) {
			errors.add("Age over 70 years is not supported due to lack of Recommended Daily Intakes.");
		}
		if (this.getWeightInKG() <= 0) {
			errors.add("Weight should be greater than zero.");
		}
		if (this.getHeightInCm() <= 0) {
			errors.add("Height should be greater than zero.");
		}
		if (isPKUApp && this.pheTolerance <= 0) {
			errors.add("Phenylalanine tolerance should be greater than zero.");
		}
		// Types 2 and 3 require an RDI age from 14 to 50 inclusive; other types get no lower age
		// bound here.
		switch (this.type) {
			case 2:
				if (this.getAgeForRDIAsDouble() < 14) {
					errors.add("Female Pregnancy profile can be selected only having at least 14 years of age.");
				}
				if (this.getAgeForRDIAsDouble() > 50) {
					errors.add("Female Pregnancy profile can be selected only till 50 years of age.");
				}

				break;

			case 3:
				if (this.getAgeForRDIAsDouble() < 14) {
					errors.add("Female Lactation profile can be selected only having at least 14 years of age.");
				}
				if (this.getAgeForRDIAsDouble() > 50) {
					errors.add("Female Lactation profile can be selected only till 50 years of age.");
				}
				break;
		}

		return errors;
	}

	public String getWeightAsString() {
		return getWeight() + getWeightUnitAsString();
	}

	public String getWeightUnitAsString() {
		return isWeightInPounds() ? "lb" : "kg";
	}

	/**
	 * Shows years and months from birth to today, ignoring days; the plural s appears only above
	 * 1, so zero reads as "0 year".
	 */
	public String getAgeAsString() {
		DateTime dt = DateTime.today(TimeZone.getDefault());
		DateTime dob = DateTime.forDateOnly(getDobYear(), getDobMon(), getDobDay());
		StringBuilder sb = new StringBuilder();
		if (dob != null && dt != null) {
			Period period = new Period(dob.getMilliseconds(TimeZone.getDefault()), dt.getMilliseconds(TimeZone.getDefault()));
			sb.append(period.getYears()).append(" year").append(period.getYears() > 1 ? "s" : "").append(", ");
			sb.append(period.getMonths()).append(" month").append(period.getMonths() > 1 ? "s" : "");
		}
		return sb.toString();
	}

	public boolean isDOBInFuture() {
		DateTime dob = DateTime.forDateOnly(getDobYear(), getDobMon(), getDobDay());
		return dob.isInTheFuture(TimeZone.getDefault());
	}

	public Double getAgeForRDIAsDouble() {
		return getAgeForRDIAsDouble(false);
	}

	public Double getFullAge() {
		return getAgeForRDIAsDouble(true);
	}

	/**
	 * Takes the whole years of the Period from birth to today. When the age is under one year, or
	 * when fullAge is set, it adds each month as a twelfth. E.g. 30 years 6 months gives 30 for
	 * RDI but 30.5 as full age.
	 */
	public Double getAgeForRDIAsDouble(boolean fullAge) {
		DateTime dt = DateTime.today(TimeZone.getDefault());
		DateTime dob = DateTime.forDateOnly(getDobYear(), getDobMon(), getDobDay());
		Period period = new Period(dob.getMilliseconds(TimeZone.getDefault()), dt.getMilliseconds(TimeZone.getDefault()));
		Log.d("AGE", "Calculating age for DOB: " + dob);
		Double age = (new Double(period.getYears()));
		Log.d("AGE", "Full years: " + age);
		if (age < 1 || fullAge) {
			int months = period.getMonths();
			age = age + months / 12d;
			Log.d("AGE", "Full months: " + months);
		}
		Log.d("AGE", "Full age: " + age);
		return age;
	}

}
