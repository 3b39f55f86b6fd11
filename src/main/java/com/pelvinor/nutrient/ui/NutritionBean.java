/*
 * Parses one pipe-separated row description into either a nutrient row (exactly four parts: column
 * key, caption resource name, unit resource name, progress-bar flag) or a group header (every
 * other length: a resource name plus, with exactly two parts, an RDI resource name). Caption,
 * unit, group and RDI names are looked up as string resources of the app's own package.
 */
package com.pelvinor.nutrient.ui;

import android.content.Context;
import android.content.res.Resources;

/**
 * 
 * Options:
 * 
 * Nutrient row:
 * column|caption|unit|showProgressBar
 * 
 * Group
 * group|rdi
 * 
 *
 */
public class NutritionBean {

	public String column;
	public String caption;
	public String group;
	public String rdi = "";
	public String unit;
	public String showProgressBar;

	public NutritionBean(String str, Context ctx) {
		String[] arr = str.split("\\|");

		Resources res = ctx.getResources();

		if (arr.length == 4) {
			column = arr[0];
			caption = (String) res.getText(res.getIdentifier(arr[1], "string",
					ctx.getPackageName()));
			unit = (String) res.getText(res.getIdentifier(arr[2], "string",
					ctx.getPackageName()));
			showProgressBar = arr[3];
		} else {
			group = (String) res.getText(res.getIdentifier(arr[0], "string",
					ctx.getPackageName()));
			if (arr.length == 2 && arr[1] != null) {
				rdi = (String) res.getText(res.getIdentifier(arr[1], "string",
						ctx.getPackageName()));
			}
		}
	}

	public boolean isPhenylalanineCol() {
		return "phe".equals(column);
	}
	
	public boolean isCaloriesCol() {
		return "kcal".equals(column);
	}

	public boolean isGroup() {
		return group != null && !"".equals(group);
	}
	
	public boolean isShowProgressBar() {
		// Any value other than "no", including null on group beans, counts as showing a progress
		// bar.
		return !"no".equals(showProgressBar);
	}
}
