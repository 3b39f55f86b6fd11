/*
 * Describes one serving size of a food, with gram and user-entered weights, and formats it for
 * display. validate and isSpecified both depend on whether the name and the user weight are filled
 * in; a user weight of zero or below counts as empty.
 */
package com.pelvinor.dao.beans;

import com.pelvinor.dao.annotations.Column;
import com.pelvinor.dao.annotations.ColumnType;
import com.pelvinor.dao.annotations.Table;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

@Table("weight")
public class Weight extends BaseEntity implements Cloneable {

	@Column(name = "ndb_no", type = ColumnType.INTEGER)
	public Integer foodId = 0;

	@Column(name = "amount", type = ColumnType.DOUBLE)
	public Double amount = 0d;

	@Column(name = "desc", type = ColumnType.STRING)
	public String name = "";

	@Column(name = "user_entered_weight", type = ColumnType.DOUBLE)
	public Double userWeight;

	public WeightType type;

	@Column(name = "serving_weight_units", type = ColumnType.DOUBLE)
	public Double servingWeightUnits;

	@Column(name = "gm_weight", type = ColumnType.DOUBLE)
	public Double gmWeight;

	@Column(name = "seq", type = ColumnType.INTEGER)
	public Integer seq;

	/**
	 * Marks the default serving; together with type, it picks the toString format.
	 */
	public boolean def = false;

	@Override
	public List<String> validate() {
		List<String> errors = new ArrayList<String>();
		// Fails only when exactly one of name and user weight is given; both or neither passes.
		if ((isNameEmpty() && !isWeightEmpty()) || (!isNameEmpty() && isWeightEmpty())) {
			errors.add("Please specify both Serving Name and Serving Weight for a Serving Size.");
		}
		return errors;
		}
		
	public boolean isSpecified() {
		return !isNameEmpty() && !isWeightEmpty();
	}

	private boolean isNameEmpty() {
		return (name == null || name.trim().length() == 0);
	}

	private boolean isWeightEmpty() {
		return (userWeight == null || userWeight <=0 );
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public boolean isDefault() {
		return def;
	}
	/**
	 * Non-default WEIGHT entries show only whole grams, e.g. " 150g". Others show amount, name and
	 * grams to one decimal, e.g. amount 1.0, "cup" and 240.0 g give " 1.0 cup (240g)".
	 */
	public String toString() {
		String s;
		if (type == WeightType.WEIGHT && !isDefault() ) { // for generic weight
			s = " " + gmWeight.intValue() + "g";
		} else {
			DecimalFormat df = new DecimalFormat("#.#");
			s = " " + (amount > 0 ? amount + " " : "")
			 + getName() 
			 + (gmWeight > 0 ? " (" + df.format(gmWeight) + "g)" : "") ;
		}
		return s;
	}
	
	public enum WeightType {
		WEIGHT,
		ITEMS;
	}

}
