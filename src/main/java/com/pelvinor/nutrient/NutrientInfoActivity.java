/*
 * Base activity that gates the app on a local food database and a valid user profile, and holds
 * the navigation handlers its subclasses share. On each start it checks whether the database file
 * exists. If it is missing, the user is asked to download it, and a yes answer goes through a
 * Handler to downloadDB, which hands a source URL and the target path to DownloadDatabaseTask. If
 * the file exists, an AsyncTask opens the database off the UI thread and then validateProfile
 * applies the subclass's profile rules. Barcode scan results come back through onActivityResult
 * and open either the matching food or an offer to add it, and getDBPath and getFullDBPath fix
 * where every step reads and writes the file.
 */
package com.pelvinor.nutrient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.pelvinor.dao.DatabaseHelper;
import com.pelvinor.dao.FoodsDAO;
import com.pelvinor.dao.ProfileDAO;
import com.pelvinor.dao.beans.Food;
import com.pelvinor.dao.beans.Profile;
import com.pelvinor.dao.utils.Utils;
import com.pelvinor.nutrient.async.DownloadDatabaseTask;
import com.pelvinor.nutrient.dao.NutrientDatabaseHelper;
import com.pelvinor.nutrient.utils.AppRater;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public abstract class NutrientInfoActivity extends Activity implements AdListener{
  	/**
  	 * The download source can be overridden with the mydiet.db.url system property; otherwise the
  	 * built-in default is used.
  	 */
  	private static final String DATABASE_HTTP_URL = System.getProperty("mydiet.db.url", "https://nutrient-db.example/db/diet_en");
	private static final String DATABASE_HTTP_URL_UA = "";
	public static AdView adView;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * downloadDB runs there after the dialog's click callback has returned.
	 */
	private Handler mHandler = new Handler() {
		  public void handleMessage(Message msg) {
		     downloadDB(NutrientInfoActivity.this);
		  }
  };

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
  	try{
      // Failures from the rating prompt are swallowed so that they cannot stop the activity from
      // being created.
      AppRater.app_launched(this);
  	}catch(Throwable e){
  		// safety net
  	}
  }
  
  @Override
  protected void onStart()
  {
  	super.onStart();
  	// This check runs on every start, not only the first, so a database deleted while the app is
  	// in the background is noticed on return.
  	if(!checkDataBase())
  	{
  		AlertDialog.Builder builder = new AlertDialog.Builder(this);
  		if(!isOnline())
  		{
  			// Only the message changes with connectivity; the download button is offered even when
  			// offline.
  			builder.setMessage(getString(R.string.message_download_offline));
  		}
  		else
  		{
    		builder.setMessage(getString(R.string.message_download_online));
  		}
  		
  	    // The dialog cannot be dismissed with Back, so the user must either download or leave.
  	    builder.setCancelable(false);
        final NutrientInfoActivity activity = this;
  		builder.setPositiveButton(getString(R.string.download_yes), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
              // The download is not started inside the click callback; an empty message is posted
              // and handleMessage calls downloadDB.
              mHandler.sendMessage(Message.obtain());
          }
      })
      .setNegativeButton(getString(R.string.download_no), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
               dialog.cancel();
               // Declining closes this activity, because the screens that follow need the
               // database.
               activity.finish();
          }
      });
  		AlertDialog alert = builder.create();
  		alert.show();
  	}
  	else{
  		// The database is opened in doInBackground so that any work the helper does while opening
  		// stays off the UI thread, while a non-cancelable spinner blocks input.
  		AsyncTask<Integer, Integer, Integer> task = new AsyncTask<Integer, Integer, Integer>(){
  			private ProgressDialog dialog;
  			private static final String DIALOG_TITLE = "Loading";
  			private static final String DIALOG_MESSAGE = "Please wait...";
  	    	
  			@Override
  			protected void onPreExecute(){
  	    		this.dialog = ProgressDialog.show(NutrientInfoActivity.this, DIALOG_TITLE, DIALOG_MESSAGE, true, false);
  			}
  	    	@Override
  	    	protected Integer doInBackground(final Integer... args) {
  	    		DatabaseHelper helper = NutrientDatabaseHelper.getInstance(NutrientInfoActivity.this);
  	    		// The handle is not kept; opening it here only prepares the shared helper instance
  	    		// for later DAO use, and the result value 1 carries no meaning.
  	    		helper.getWritableDatabase();
  	    		return 1;
  	    	}
  	    	/**
  	    	 * When done, hide the progress dialog and validate the user profile
  	    	 */
  	    	@Override
  	    	protected void onPostExecute(final Integer result) {
  		    	if (this.dialog != null && dialog.isShowing()) {
  		    		this.dialog.dismiss();
  		            Log.i("onPostExecute", "Hiding progress dialog");
  		        }
  		    	
  		    	// Profile validation waits until the database is open, because it reads the
  		    	// profile table through the same helper.
  		    	validateProfile();
  			}
  	    };
  	    
  	    task.execute();
  	}
  }
  
  public void validateProfile(){
	  DatabaseHelper helper = NutrientDatabaseHelper.getInstance(this);
	  ProfileDAO profileDAO = ProfileDAO.getInstance(this, helper);
		try{
	      // Only the first profile record is checked, and the subclass decides what counts as
	      // invalid.
	      Profile profile = profileDAO.getFirstRecord();
	      List<String> errors = validateProfile(profile);
	      if(errors.size() > 0){
	    	  // When there are several errors only the first is shown, and the user is sent to
	    	  // settings to correct it.
	    	  Utils.longToast(this, errors.get(0));
	    	  startSettingsActivity(null);
	      }
	    }
		catch(Exception e){
			// Any exception while loading or checking the profile, such as a missing record, is
			// treated as an incomplete profile.
			Utils.longToast(this, "Please complete user profile before using the application.");
			startSettingsActivity(null);
		}
		finally{
			if(profileDAO != null){
				// The DAO is closed whether validation passed, failed or threw.
				profileDAO.close();
			}
		}
  }
  
  /**
   * Subclasses return the problems with the given profile, using an empty list to mean valid; the
   * list must not be null, since size() is called on it.
   */
  abstract public List<String> validateProfile(Profile profile);
  
  public void startSettingsActivity(View view) {
	    // Create a new Intent to send the user to the Setting activity
	    Intent intent = new Intent(this, SettingsActivity.class);
	    startActivity(intent);
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	  super.onActivityResult(requestCode, resultCode, intent);
	  // The scan result is parsed before the dialog is built because the Yes listener reads its
	  // contents when tapped.
	  final IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
	  
	  final NutrientInfoActivity activity = this;
	  DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	      @Override
	      public void onClick(DialogInterface dialog, int which) {
	          switch (which){
	          case DialogInterface.BUTTON_POSITIVE:
	        	  // Yes opens AddFoodActivity with the scanned code as barCode so the new food can
	        	  // carry it, then falls through so that both buttons dismiss the dialog.
	        	  Intent showFoodDetailsActivity = new Intent(activity, AddFoodActivity.class);
	        	  showFoodDetailsActivity.putExtra("barCode", scanResult.getContents());
	              startActivity(showFoodDetailsActivity);
	              // falls through to dismiss the dialog
	          case DialogInterface.BUTTON_NEGATIVE:
	              dialog.dismiss();
	              break;
	          }
	      }
	  };

	  final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	  builder.setMessage(this.getResources().getString(R.string.barcode_notfound)).setPositiveButton("Yes", dialogClickListener)
	      .setNegativeButton("No", dialogClickListener);
	  // Nothing is shown for a cancelled scan or for a result that IntentIntegrator does not
	  // recognise as a scan.
	  if (resultCode == RESULT_OK && scanResult != null) {
		  FoodsDAO foods = new FoodsDAO(this, NutrientDatabaseHelper.getInstance(this));
		  Food food = foods.loadFoodByBarCode(scanResult.getContents());
		  if(food != null){
			  Intent showFoodDetailsActivity = new Intent(this, FoodDetailsActivity.class);
	          // food_id is stored as a long extra.
	          showFoodDetailsActivity.putExtra("food_id", food._id.longValue());
	          // open_page 1 asks FoodDetailsActivity to open on that page rather than its default
	          // one.
	          showFoodDetailsActivity.putExtra("open_page", 1);
	          startActivity(showFoodDetailsActivity);
		  }else{
		      // The not-found dialog is built on every result but shown only when the scanned code
		      // has no food.
		      builder.show();
		  }
	  }
  }
  
  public void startDailyProgressActivity(View view) {
	    // Create a new Intent to send the user to the daily progress
	    Intent showFoodList = new Intent(this, ProgressActivity.class);
	    startActivity(showFoodList);
  }
  
  public void startAddFoodActivity(View view) {
	    // Create a new Intent to send the user to the Add Food activity
	    Intent addFood = new Intent(this, AddFoodActivity.class);
	    startActivity(addFood);
  }
  
  public void startBarCodeScannerActivity(View view) {
	  IntentIntegrator integrator = new IntentIntegrator(this);
	  // The scan result returns asynchronously through onActivityResult.
	  integrator.initiateScan();
  }
  
  public void startVitaminsActivity(View view) {
	    // Create a new Intent to send the user to the Vitamins activity
	    Intent showFoodList = new Intent(this, VitaminsActivity.class);
	    startActivity(showFoodList);
  }

  public void startQuickSearchActivity(View view) {
        // Create a new Intent to send the user to the Quick Search
        Intent quickSearch = new Intent(this, QuickSearchActivity.class);
        startActivity(quickSearch);
  }
  
  public void startShareActivity(View view) {
	    // Create a new Intent to send the user to the Share activity
	    Intent intent = new Intent(this, ShareActivity.class);
	    startActivity(intent);	  
  }
  
  public void startTrackerActivity(View view) {
	    // Create a new Intent to send the user to the Tracker
	    Intent intent = new Intent(this, TrackerActivity.class);
	    startActivity(intent);
  }
  
  public void startEmailReportActivity(View view) {
	    // Create a new Intent to send the user to the Email Report activity
	    Intent emailReport = new Intent(this, EmailReportActivity.class);
	    startActivity(emailReport);
  }
	
  /**
   * Check if the database file already exists.
   * @return true if it exists, false if it doesn't
   */
  protected boolean checkDataBase() 
  {
      // Only existence is tested, so any file at the database path, whatever its contents, skips
      // the download prompt.
      File dbFile = new File(getFullDBPath());
      return dbFile.exists();
  }
  	    

  private void downloadDB(final Context ctxt)
  {
	  // create the database folder if needed
      File dbDirectory = new File(this.getDBPath());
      if(!dbDirectory.isDirectory()){
    	  Log.d("DatabaseHelper", "Creating folder: " + this.getDBPath());
    	  // mkdir creates only the last folder level, and a failure is just logged, so the
    	  // download still goes ahead.
    	  if(!dbDirectory.mkdir()){
        	  String msg = "Failed to create path: " + this.getDBPath();
        	  Log.e("DatabaseHelper", msg);
    	  }
      }
      
	  // A horizontal bar with a maximum of 100 is handed to DownloadDatabaseTask, which is
	  // expected to report progress as a percentage.
	  final ProgressDialog mProgressDialog = new ProgressDialog(ctxt);
		  mProgressDialog.setMessage(getString(R.string.downloading));
	      mProgressDialog.setIndeterminate(false);
	      mProgressDialog.setMax(100);
	      mProgressDialog.setCancelable(false);
	      mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		  	final NutrientInfoActivity activity = this;
		    // The chooser offers a single entry, so item 0 is the normal selection.
		    CharSequence[] locale = new CharSequence[1];
		    locale[0] = "English";
		    AlertDialog.Builder builder = new AlertDialog.Builder(ctxt);
		    builder.setTitle(getString(R.string.download_locales))
		           .setCancelable(false)
		           .setSingleChoiceItems(locale, 0, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int item) {
		            	   // A new task is created per tap and receives the source URL and the
		            	   // full target path as its two arguments.
		            	   DownloadDatabaseTask downloadFile = new DownloadDatabaseTask(ctxt, mProgressDialog, activity);
		                   switch (item) {
		                   case 0:{
		            	       downloadFile.execute(DATABASE_HTTP_URL, getFullDBPath());
		                	   break;
		                   }
		                   case 1:{
		            	       downloadFile.execute(DATABASE_HTTP_URL_UA, getFullDBPath());
		                	   break;
		                   }
		                   default:{
		            	       downloadFile.execute(DATABASE_HTTP_URL, getFullDBPath());
		                	   break;
		                   }
		                   }
		     	           // The chooser closes once the download has started, leaving only the
		     	           // progress dialog on screen.
		     	           dialog.dismiss();
		               }
		    });
		    AlertDialog alert = builder.create();
		    alert.show();
  }
  
  public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // Online means an active network exists and reports itself connected; a null network
	    // counts as offline.
	    if (netInfo != null && netInfo.isConnected()) {
	        return true;
	    }
	    return false;
	}

	@Override
	public void onReceiveAd(Ad ad) {
		// Only ad arrival is logged; the other AdListener callbacks do nothing.
		Log.i("onReceiveAd", ad.toString());		
	}

	@Override
	public void onDismissScreen(Ad ad) {
		
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		
	}

	@Override
	public void onPresentScreen(Ad ad) {
		
	}
  
	protected String getDBPath() { 
		// Both path helpers derive from the platform's database path for diet.db, so the existence
		// check, the download target and the copy target are always the same file.
		return this.getDatabasePath("diet.db").getParent();
	}
	
	private String getFullDBPath() { 
		return this.getDatabasePath("diet.db").getPath();
	}

	/**
     * Copies the database from the given stream into the database file in the
     * system folder, from where it can be accessed and handled.
     */
    protected void copyDatabase(InputStream in) 
    {
        OutputStream out = null;
        try{
              // create the database folder if needed
              File dbDirectory = new File(this.getDBPath());
              if(!dbDirectory.isDirectory()){
            	  Log.d("DatabaseHelper", "Creating folder: " + this.getDBPath());
            	  // Unlike downloadDB, a folder that cannot be created aborts the copy with a
            	  // toast, because there is nowhere to write.
            	  if(!dbDirectory.mkdir()){
                	  String msg = "Failed to create path: " + this.getDBPath();
        		  	  Utils.longToast(this, msg);
                	  Log.e("DatabaseHelper", msg);
                	  return;
            	  }
              }

              File file = new File(this.getFullDBPath());
              out = new FileOutputStream(file);
  
              // The stream is copied in 1024-byte chunks until read reports end of stream with -1.
              byte[] buf = new byte[1024];
              int len;
              while ((len = in.read(buf)) > 0) {
                 //Write it to file
                 out.write(buf, 0, len);
              }
              //Close the file and stream
              out.close();
              // Both streams are closed on success, so the caller must not reuse the input stream.
              in.close();
              return;
        } catch (Exception e){
        	String msg="Error while initializing food database";
			  Utils.longToast(this, msg);
        	  Log.e("", msg, e);
        	  // A partly written file would count as a present database on the next start.
        	  try {
        		  if (out != null) {
        			  // The partial file is deleted only once the output stream was opened, since
        			  // before that no file was written.
        			  new File(this.getFullDBPath()).delete();
        			  out.close();
        		  }
        		  in.close();
        	  } catch (IOException e1) {}
        }
     }
}
