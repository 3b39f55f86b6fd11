/*
 * Backs the share screen with three click handlers. One sends a plain-text share of the app's
 * store link, one opens the app's store page for rating, and one opens an email draft pre-filled
 * with device and app version details. Each builds an Intent and hands it to the system. Nothing
 * is kept between calls except the rating call's request that AppRater not prompt again.
 */
package com.pelvinor.nutrient;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.pelvinor.dao.utils.Utils;
import com.pelvinor.nutrient.utils.AppRater;

public class ShareActivity extends Activity {
	
	/**
	 * Compared with Build.MANUFACTURER by exact, case-sensitive equals to pick which store URL the
	 * share and rate actions use.
	 */
	public static final String AMAZON = "Amazon";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.share);
	}

	/**
	 * Each handler takes a single View, which is the signature Android requires for methods named
	 * in a layout's onClick attribute.
	 */
	public void shareLink(View view){
		String appName = getResources().getString(R.string.app_name);
		// The description is looked up by resource name at runtime; if no string named
		// share_app_descr exists, getIdentifier returns 0 and getText throws
		// Resources.NotFoundException.
		String appDescription = (String) getResources().getText(getResources().getIdentifier("share_app_descr", "string", getPackageName()));
		String text = getResources().getString(R.string.app_share_message);
		
		String appLink;
		
		if (AMAZON.equals(Build.MANUFACTURER)){
			appLink = "http://www.amazon.com/gp/mas/dl/android?p=" + getPackageName();
		} else {
			appLink = "https://play.google.com/store/apps/details?id=" + getPackageName(); 
		}
			
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		
		// The share message resource is used as a format string filled in order with name,
		// description and link, so its placeholders must follow that order.
		shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(text, appName, appDescription, appLink));
		
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_share_subject));

		// A chooser is forced, so the user picks the target app each time instead of a saved
		// default.
		startActivity(Intent.createChooser(shareIntent, "Share App..."));
	}
	
	public void rateApp(View view){
		// Runs before the try, so the rater is suppressed even when no store app can open the
		// link.
		AppRater.notShowRaterAgain(this);
		
		try {
			if (AMAZON.equals(Build.MANUFACTURER)){
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + getPackageName())));
			} else {
				// The market scheme resolves only when a store app is installed; otherwise
				// startActivity throws ActivityNotFoundException, which is caught below.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
			}
		} catch (ActivityNotFoundException e) {
			Utils.longToast(this, "No app store is installed.");
		}
	}
	
	public void reportProblem(View view){
		// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
		Intent email = new Intent(android.content.Intent.ACTION_SENDTO);
		email.setData(Uri.parse("mailto:feedback@app.example"));

        email.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " User");

        StringBuilder msg = new StringBuilder();
        msg.append("<Your message goes here>").append("\n\n");
        msg.append("The following information will help to fix the problem. Feel free to remove it, if you believe it violates your privacy.").append("\n\n");
        msg.append("SDK Version: ").append(Build.VERSION.SDK_INT).append("\n");
        msg.append("Brand: ").append(Build.BRAND).append("\n");
        msg.append("Manufacturer: ").append(Build.MANUFACTURER).append("\n");
        msg.append("Device: ").append(Build.DEVICE).append("\n");
        msg.append("Model: ").append(Build.MODEL).append("\n");
        msg.append("Display: ").append(Build.DISPLAY).append("\n");

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Written height first, so a screen 720 wide and 1280 tall reports 1280x720.
        String res =  display.getHeight() + "x" + display.getWidth();
        msg.append("Resolution: ").append(res).append("\n\n");
        
        PackageInfo pInfo;
		try {
			// If the package lookup fails, the version lines are left out and the email is still
			// offered.
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			msg.append("Version Name: ").append(pInfo.versionName).append("\n");
			msg.append("Version Code: ").append(pInfo.versionCode).append("\n");
		} catch (PackageManager.NameNotFoundException e) {}
        
        email.putExtra(android.content.Intent.EXTRA_TEXT, msg.toString());

        startActivity(Intent.createChooser(email, "Send Email"));
	}
	
}
