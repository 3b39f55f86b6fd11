/*
 * Entity for the fd_group table holding a group's description text and a my_group flag, where
 * isMyGroup treats 1 as set. Two groups are equal when this one has a non-null _id equal to the
 * other's; otherwise the superclass equals decides.
 */
package com.pelvinor.dao.beans;

import android.database.Cursor;

import com.pelvinor.dao.annotations.Column;
import com.pelvinor.dao.annotations.ColumnType;
import com.pelvinor.dao.annotations.Table;

import java.util.List;

@Table(value = "fd_group")
public class FoodGroup extends SyncableEntity{
    public static final int LAST_USDA_FOOD_GROUP_ID = 3600;
    private static final long serialVersionUID = 2825001742355858697L;
    public static final String GRP_DESC_COLUMN = "FdGrp_Desc_en";
	public static final String MY_GROUP_COLUMN = "my_group";
    public static final String ID = "_id";

	/**
	 * Column names come from the public constants, so other code can use the same strings.
	 */
	@Column(name = GRP_DESC_COLUMN, type = ColumnType.STRING)
	public String name = "";

	@Column(name = MY_GROUP_COLUMN, type = ColumnType.INTEGER)
	public Integer myGroup;
	
    @Override
    public void readFromCursor(Cursor c) {
		
	}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return getName();
    }

    public boolean isMyGroup(){
    	return this.myGroup==1;
    }

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof FoodGroup && this._id!=null) {
			FoodGroup foodGroup = (FoodGroup)obj;
			return this._id.equals(foodGroup._id);
		}
		return super.equals(obj);
	}
	
	@Override
	public List<String> validate() {
		return null;
	}

}
