/*
 * Builds ad requests with a keyword set and, when a profile is given, the user's gender and birth
 * date. The PKU keyword set is used when Utils reports a PKU application.
 */
package com.pelvinor.nutrient.constants;

import android.content.Context;

import com.google.ads.AdRequest;
import com.pelvinor.dao.beans.Profile;
import com.pelvinor.dao.utils.Utils;

import java.util.HashSet;
import java.util.Set;

public class AdConst {

	public static Set<String> keywords = new HashSet<String>();
	public static Set<String> pkuKeywords = new HashSet<String>();

	static {
		keywords.add("diet");
		keywords.add("weight loss");
		keywords.add("health");
		keywords.add("vitamins");
		keywords.add("minerals");
		keywords.add("organic");
		keywords.add("healthy food");
		keywords.add("organic food");
		keywords.add("pregnancy");
		keywords.add("nutrition");
		keywords.add("vegetarian");
		
		pkuKeywords.add("PKU");
		pkuKeywords.add("phenylketonuria");
		pkuKeywords.add("phenylalanine");
		pkuKeywords.add("PHE");
		pkuKeywords.add("low protein");
		pkuKeywords.add("milupa");
		pkuKeywords.add("loprofin");
		
		// Runs last, so the PKU set holds its own terms plus every general keyword.
		pkuKeywords.addAll(keywords);
	}

	public static AdRequest createAdRequest(Context ctx, Profile profile) {
		AdRequest ad = new AdRequest();
		ad.setKeywords(getAdKeywords(ctx));
		if(profile != null) {
			ad.setGender(getGender(profile));
			// Zero-padded as yyyyMMdd; for example, year 1985, month 3 and day 7 gives "19850307".
			ad.setBirthday(String.format("%04d%02d%02d", profile.getDobYear(), profile.getDobMon(), profile.getDobDay()));
		}
		return ad;
	}
	
	public static Set<String> getAdKeywords(Context ctx) {
		// Returns the shared static set itself, so any change to it reaches later requests.
		return Utils.isPKUApplication(ctx) ? pkuKeywords : keywords;
	}

	public static AdRequest.Gender getGender(Profile profile) {
		// Type 0 maps to MALE and every other value to FEMALE.
		return profile.type == 0 ? AdRequest.Gender.MALE : AdRequest.Gender.FEMALE;
	}

}
