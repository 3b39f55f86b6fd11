/*
 * Entity for the nut_data table: a food item with its nutrient values, manufacturer name, bar
 * code, favorite flag and a link to its food group. convert writes the food group as its _id in
 * the FdGrp_Cd column. validate collects user-facing messages and returns an empty list only when
 * the food has a non-blank name, a food group with nonzero _id and positive Energy. getPhe falls
 * back to an estimate from protein when no phenylalanine value is set.
 */
package com.pelvinor.dao.beans;

import android.database.Cursor;

import com.pelvinor.dao.FoodGroupsDAO;
import com.pelvinor.dao.annotations.Column;
import com.pelvinor.dao.annotations.ColumnType;
import com.pelvinor.dao.annotations.OneToOne;
import com.pelvinor.dao.annotations.Table;

import java.util.ArrayList;
import java.util.List;

@Table("nut_data")
public class Food extends SyncableEntity {
	/**
	 * Column-name constants matching the _id primary key and the Long_Desc column behind name.
	 */
	public static final String ID = "_id";
	public static final String LONG_DESC = "Long_Desc";
	private static final long serialVersionUID = 2825001742355858697L;

	@Column(name = "Long_Desc", type = ColumnType.STRING)
	public String name;
	@Column(name = "Vitamin_C", type = ColumnType.DOUBLE)
	public Double vitaminC;
	@Column(name = "Vitamin_B6", type = ColumnType.DOUBLE)
	public Double vitaminB6;
	@Column(name = "Choline", type = ColumnType.DOUBLE)
	public Double choline;
	@Column(name = "Vitamin_B12", type = ColumnType.DOUBLE)
	public Double vitaminB12;
	@Column(name = "Pantothenic_acid", type = ColumnType.DOUBLE)
	public Double pantothenicAcid;
	@Column(name = "Carbohydrate", type = ColumnType.DOUBLE)
	public Double carb;
	@Column(name = "Protein", type = ColumnType.DOUBLE)
	public Double protein;
	@Column(name = "Phenylalanine", type = ColumnType.DOUBLE)
	public Double phe;
	@Column(name = "Fiber", type = ColumnType.DOUBLE)
	public Double fiber;
	@Column(name = "Fatty_acids_polyunsaturated", type = ColumnType.DOUBLE)
	public Double fattyAcidsPolyunsaturated;
	@Column(name = "Fatty_acids_monounsaturated", type = ColumnType.DOUBLE)
	public Double fattyAcidsMonounsaturated;
	@Column(name = "Fatty_acids_saturated", type = ColumnType.DOUBLE)
	public Double fattyAcidsSaturated;
	@Column(name = "Energy", type = ColumnType.INTEGER)
	public Integer kcal;
	@Column(name = "Fat", type = ColumnType.DOUBLE)
	public Double fat;
	@Column(name = "Phosphorus", type = ColumnType.INTEGER)
	public Integer phosphorus;
	@Column(name = "Calcium", type = ColumnType.INTEGER)
	public Integer calcium;
	@Column(name = "Starch", type = ColumnType.DOUBLE)
	public Double starch;
	@Column(name = "Sodium", type = ColumnType.INTEGER)
	public Integer sodium;
	@Column(name = "Vitamin_A", type = ColumnType.INTEGER)
	public Integer vitaminA;
	@Column(name = "Potassium", type = ColumnType.INTEGER)
	public Integer potassium;
	@Column(name = "Folate", type = ColumnType.INTEGER)
	public Integer folate;
	@Column(name = "Magnesium", type = ColumnType.INTEGER)
	public Integer magnesium;
	@Column(name = "Iron", type = ColumnType.DOUBLE)
	public Double iron;
	@Column(name = "Selenium", type = ColumnType.DOUBLE)
	public Double selenium;
	@Column(name = "Zinc", type = ColumnType.DOUBLE)
	public Double zinc;
	@Column(name = "Tyrosine", type = ColumnType.DOUBLE)
	public Double tyrosine;
	@Column(name = "Sugars", type = ColumnType.DOUBLE)
	public Double sugars;
	@Column(name = "Vitamin_E", type = ColumnType.DOUBLE)
	public Double vitaminE;
	@Column(name = "Folic_acid", type = ColumnType.INTEGER)
	public Integer folicAcid;
	@Column(name = "Cholesterol", type = ColumnType.INTEGER)
    public Integer cholesterol;
    @Column(name = "Vitamin_D", type = ColumnType.DOUBLE)
    public Double vitaminD;
    @Column(name = "ManufacName", type = ColumnType.STRING)
	public String manufacName;
	
    /**
     * barCode starts as an empty string and favorite as 0, so a new food stores an empty bar code
     * and non-favorite status unless these are set.
     */
    @Column(name = "barCode", type = ColumnType.STRING)
	public String barCode ="";
	
	@Column(name = "favorite", type = ColumnType.INTEGER)
	public Integer favorite = 0;

	/**
	 * Persisted only as the group's primary key under FdGrp_Cd; FoodGroupsDAO is recorded on the
	 * annotation.
	 */
	@OneToOne(name = "FdGrp_Cd", dao = FoodGroupsDAO.class)
	public FoodGroup foodGroup;

	public boolean isFavorite() {
		// Only the value 1 counts as favorite; any other number, such as 0, returns false.
		return favorite==1;
	}

	/**
	 * @return phenylalanine, estimated from protein when not set
	 */
	public Double getPhe(){
		// With phe unset, phenylalanine is estimated as 50 per 1000 of protein, e.g. protein 8.0
		// gives 8.0 * 50 / 1000 = 0.4.
		if(phe==null)
			return protein * 50 / 1000; 
		return phe;
	}
	public void setPhe(Double phe) {
		this.phe = phe;
	}

	
    @Override
	public String toString() {
		// Shows name and protein joined by a dash, e.g. Apple - 0.3.
		return name + " - " + protein;
	}

	@Override
	public List<String> validate() {
		List<String> errors = new ArrayList<String>();

		// A name of only spaces trims to empty and fails like a missing one.
		if (name == null || "".equals(name.trim())) {
			errors.add("Please specify food name.");
		}
		// A food group whose _id is 0 counts as unspecified, just like a missing group.
		if (foodGroup == null || foodGroup._id == 0) {
			errors.add("Food group is not specified.");
		}

		// Zero or negative Energy fails as well as a missing one, e.g. kcal 0 adds the message.
		if (kcal == null || kcal <= 0) {
			errors.add("Please specify positive value for Energy field.");
		}
		return errors;
	}

	@Override
	public void readFromCursor(Cursor c) {
	}
}
