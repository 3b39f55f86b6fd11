/*
 * Launch screen that builds on NutrientInfoActivity's setup, adds an ad banner whose events this
 * activity receives itself, and validates profiles with a flag for whether the running package is
 * the PKU one.
 */
package com.pelvinor.mydiet;

import android.os.Bundle;

import com.google.ads.AdView;
import com.pelvinor.dao.beans.Profile;
import com.pelvinor.dao.utils.Utils;
import com.pelvinor.nutrient.NutrientInfoActivity;
import com.pelvinor.nutrient.constants.AdConst;

import java.util.List;

/**
 * The launcher: the main screen with its buttons and banner.
 */
public class MyDietActivity extends NutrientInfoActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Ad banner
		adView = (AdView) findViewById(R.id.adv);
		// Passing this compiles only because the activity implements the banner's listener
		// interface; setting it before loadAd lets the activity receive the first load's outcome.
		adView.setAdListener(this);
		adView.loadAd(AdConst.createAdRequest(this, null));
	}

	@Override
	public List<String> validateProfile(Profile profile) {
		// Profile.validate receives Utils.isPKUApplication's answer for this context and returns
		// the list of messages it builds.
		return profile.validate(Utils.isPKUApplication(this));
	}
}
