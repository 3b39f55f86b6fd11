/*
 * Factors for converting weights to grams: grams per ounce and grams per gram.
 */
package com.pelvinor.nutrient.utils;

public interface Constants {

	// measure constants
	static final Double OZ_CONVERSION = 28.3495;
	static final Double GM_CONVERSION = 1.0;

}
