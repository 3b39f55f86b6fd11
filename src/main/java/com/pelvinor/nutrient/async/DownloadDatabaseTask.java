/*
 * Downloads a file from a URL to a local path in the background while a progress dialog shows the
 * percentage, then either reports an error or hands control back to the parent activity. The
 * caller passes the URL and the destination path as the two execute arguments. onPreExecute shows
 * the dialog, and doInBackground streams the bytes and publishes progress. onPostExecute then runs
 * on the UI thread and reads the error flag that the background work set.
 */
package com.pelvinor.nutrient.async;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.pelvinor.dao.R;
import com.pelvinor.nutrient.NutrientInfoActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadDatabaseTask extends AsyncTask<String, Integer, String>{

	private final static int IS_BUFFER = 500 * 1024;
	private final static int	READ_BUFFER = 100 * 1024;
	private ProgressDialog mDialog;
	private Context mContext;
	private Activity mParent;
	/**
	 * Set only in doInBackground when an IOException occurs, and read afterwards in onPostExecute
	 * to pick the outcome.
	 */
	private boolean error = false;

	public DownloadDatabaseTask(Context context, ProgressDialog dialog, Activity parent) {
		mDialog = dialog;
		mContext = context;
		mParent = parent;
	}

	@Override
	protected String doInBackground(String... files) {
		// files[0] is the source URL and files[1] the destination file path; both must be present.
		String fileDownloadedName = files[1];
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(files[0]);
			File file = new File(fileDownloadedName);

			Log.d("DatabaseHelper", "download url:" + url);
			Log.d("DatabaseHelper", "downloaded file name:" + fileDownloadedName);

			/* Open a connection to that URL. */
			URLConnection ucon = url.openConnection();

			// Default size used for progress when the server reports no content length
			int lengthOfFile = 2630656;
			// getContentLength returns -1 when the length is unknown, and then the default above
			// is kept.
			if(ucon.getContentLength() != -1) {
				lengthOfFile = ucon.getContentLength();
			}

			bis = new BufferedInputStream(ucon.getInputStream(), IS_BUFFER);
			fos = new FileOutputStream(file);


			long total = 0;
			byte[] data = new byte[READ_BUFFER];
			int current;
			// Read bytes to the buffer until there is nothing more to read (-1).
			while ((current = bis.read(data)) != -1) {
				total += current;
				fos.write(data, 0, current);
				// The product is computed as a long, so large totals cannot overflow an int; for
				// example, 250 bytes read of a 1000-byte length gives 25.
				publishProgress((int) ((total * 100) / lengthOfFile));
			}
			fos.flush();
			fos.close();
			bis.close();
			Log.d("DatabaseHelper", "Download complete! Downloaded " + lengthOfFile + " bytes.");

		}catch (IOException e) {
			try {
				if(bis != null) {
					bis.close();
				}
				if(fos != null) {
					fos.close();
				}
			} catch (IOException e1) {}

			// The failure is reported only through this flag, because the return value is always
			// null.
			error = true;
			Log.e("DownloadDatabase", "Error: " + e);

		}
		return null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mDialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		mDialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(error) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(mContext.getString(R.string.download_error));
			mDialog.dismiss();
			// The dialog cannot be cancelled, so the user must press Ok, which also finishes the
			// parent activity.
			builder.setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					mParent.finish();
				}
			});
 
			AlertDialog alert = builder.create();
			alert.show();
		}
		else {
			Log.d("DatabaseHelper", "Database downloaded successfully.");
			// On success the parent must be a NutrientInfoActivity, since the next line casts it
			// to one to continue with validateProfile.
			mDialog.dismiss();
			((NutrientInfoActivity)mParent).validateProfile();
		}
	}
}
