/*
 * Decides when to ask the user to rate the app, using a private preferences file that holds a
 * launch counter, the first-launch time and a never-again flag. app_launched runs on each launch:
 * it counts the launch, records the first-launch time once, and shows the rating dialog once at
 * least three launches and three days have passed. The dialog's buttons open the store page, stop
 * all later prompts, or move the first-launch time so the prompt waits another day.
 */
package com.pelvinor.nutrient.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.util.Log;

import com.pelvinor.dao.utils.Utils;
import com.pelvinor.nutrient.R;

public class AppRater {
    private static final int DAYS_UNTIL_PROMPT = 3;
    /**
     * 86,400,000 ms per day; DAYS_UNTIL_PROMPT * DAYS_TO_MILISECS is 259,200,000, worked out in
     * int before it is added to the long timestamp.
     */
    private static final int DAYS_TO_MILISECS = 24*60*60*1000;
	private static final int LAUNCHES_UNTIL_PROMPT = 3;
	private static final String DONTSHOWAGAIN = "dontshowagain";
	private static final String LAUNCH_COUNT = "launch_count";
	private static final String DATE_FIRSTLAUNCH = "date_firstlaunch";
	private static final String APPRATER="apprater";

	public static SharedPreferences getSharedPreferences(Context mContext) {
		return mContext.getSharedPreferences(APPRATER, 0);
	}
	
	/**
	 * Sets the flag that makes app_launched return at once on every later launch. A null context,
	 * preferences or editor makes this do nothing.
	 */
	public static void notShowRaterAgain(Context mContext) {
		if (mContext == null)
			return;

		SharedPreferences prefs = getSharedPreferences(mContext);

		if (prefs == null)
			return;

		Editor editor = prefs.edit();

		if (editor == null)
			return;

		editor.putBoolean(DONTSHOWAGAIN, true);
		editor.commit();
	}

	public static void app_launched(Context mContext) {
		SharedPreferences prefs = getSharedPreferences(mContext);

		if (prefs == null)
			return;
		
		if (prefs.getBoolean(DONTSHOWAGAIN, false)) {
			return;
		}
		
		Editor editor = prefs.edit();

		if (editor == null)
			return;

		// Increment launch counter
		long launch_count = prefs.getLong(LAUNCH_COUNT, 0) + 1;
		editor.putLong(LAUNCH_COUNT, launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong(DATE_FIRSTLAUNCH, 0);
		// 0 is the default for an absent key, so the first call stores the current time.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong(DATE_FIRSTLAUNCH, date_firstLaunch);
		}

		
		Log.d("AppRater", "Launch count: " + launch_count);

		// Wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// Example: first launch at time T; a third launch at T + 2 days shows nothing, while
			// any launch from T + 3 days on shows the dialog.
			if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * DAYS_TO_MILISECS)) {
				// The same editor goes to the dialog so "Later" writes into it. The counter and
				// date are committed just below whether or not the dialog shows.
				showRateDialog(mContext, editor);
			}
		}

		editor.commit();
	}

	public static void showRateDialog(final Context mContext, final Editor editor) {
		String appName = mContext.getResources().getString(R.string.app_name);
		String dialogMsg = "Please take a moment to rate Me on Google Play";
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(dialogMsg)
				.setTitle("Rate " + appName);
		AlertDialog dialog = builder.create();  

		DialogInterface.OnClickListener lnr = new DialogInterface.OnClickListener() {  
	     public void onClick(DialogInterface dialog, int which) {  
	        switch (which) {    
	        case AlertDialog.BUTTON_NEUTRAL: 
	        	SharedPreferences prefs = getSharedPreferences(mContext);
	        	if (prefs != null) {  
	        		// Get date of first launch
					Long date_firstLaunch = prefs.getLong(DATE_FIRSTLAUNCH, 0);
					// "Later" moves the first-launch date so that the prompt comes again one day from
					// now. With a first launch on day 0 the prompt came on day 3; after "Later" it
					// comes again from day 4. The launch count stays at 3 or more.
					if (date_firstLaunch != 0) {
						// postpone by one day 
						editor.putLong(DATE_FIRSTLAUNCH, System.currentTimeMillis() - (DAYS_UNTIL_PROMPT - 1) * (long) DAYS_TO_MILISECS);
						editor.commit();
					}
				}
	            dialog.dismiss();
	        	break;
	        // "No" and "Rate" both set the never-again flag. "Rate" then opens the store listing,
	        // and shows a toast if no app handles the market URI.
	        case AlertDialog.BUTTON_NEGATIVE: 
	        	AppRater.notShowRaterAgain(mContext);
				dialog.dismiss();  
	        	break;
	        case AlertDialog.BUTTON_POSITIVE: 
	        	AppRater.notShowRaterAgain(mContext);
	        	try {
	        		mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
							+ mContext.getPackageName())));
	        	} catch (ActivityNotFoundException e) {
	        		Utils.longToast(mContext, "No app store is installed.");
	        	}
				dialog.dismiss();  
	        	break;
	        default:
	        	break;
	        }
	     }  
	  };

		// Add the buttons  
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",  
				lnr);  
		dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Later",  
				lnr);  
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Rate",  
				lnr);  
		dialog.show();  
	}

}
