package com.pelvinor.nutrient.backup;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.pelvinor.dao.FoodsDAO;
import com.pelvinor.dao.ProfileDAO;
import com.pelvinor.dao.beans.Food;
import com.pelvinor.dao.beans.Profile;
import com.pelvinor.nutrient.dao.NutrientDatabaseHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.joda.time.DateTime;

public class MyBackupAgent extends BackupAgent {

	private FoodsDAO foodsDAO;
	private ProfileDAO profileDAO;

	// A key to uniquely identify the set of backup data
	static final String BACKUP_KEY = "my_data";
	// A key to uniquely identify favorites backup data
	static final String FAVORITES = "favorites";
	// A key to uniquely identify "my products" backup data
	static final String MY_PRODUCTS = "products";
	// A key to uniquely identify "my profile settings" backup data
	static final String PROFILE_SETTINGS = "profile_settings";

	@Override
	public void onCreate() {
		super.onCreate();
		foodsDAO = new FoodsDAO(getApplicationContext(), NutrientDatabaseHelper.getInstance(this));
		profileDAO = ProfileDAO.getInstance(this, NutrientDatabaseHelper.getInstance(this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(foodsDAO!= null) {
			foodsDAO.close();
		}
		if(profileDAO!=null) {
			profileDAO.close();
		}
	}

	@Override
	public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
			ParcelFileDescriptor newState) throws IOException {

		Log.d("onBackup", "Starting data backup.");
		//backup favorites

		List<Food> favorites = foodsDAO.loadByCriteria("favorite=?", 
				new String[]{"1"}, null);

		Log.d("onBackup", "Found favorites to backup: " + favorites.size());

		int len;
		ByteArrayOutputStream bufStream = new ByteArrayOutputStream();  
		ObjectOutputStream outWriter = new ObjectOutputStream(bufStream);  
		// serialize and convert our data to a byte array  
		outWriter.writeObject(favorites);  
		outWriter.flush();
		byte[] buffer = bufStream.toByteArray();  
		len = buffer.length;

		data.writeEntityHeader(FAVORITES, len);
		data.writeEntityData(bufStream.toByteArray(), len);

		Log.d("onBackup", "Wrote " + len + " bytes to backup entity data.");

		//backup profile settings
		
		try {
			Profile profile = profileDAO.getFirstRecord();

			Log.d("onBackup", "Found Profile record to backup");

			bufStream = new ByteArrayOutputStream();  
			outWriter = new ObjectOutputStream(bufStream);  
			// serialize and convert our data to a byte array  
			outWriter.writeObject(profile);  
			outWriter.flush();
			buffer = bufStream.toByteArray();  
			len = buffer.length;

			data.writeEntityHeader(PROFILE_SETTINGS, len);
			data.writeEntityData(bufStream.toByteArray(), len);

			Log.d("onBackup", "Wrote " + len + " bytes to backup entity data.");
		}
		catch (Exception e) {
			Log.e("Backup","Impossible to request backup operation while profile is not created yet.", e);
		}


		// Write the time on the backup state file
		FileOutputStream outStream = new FileOutputStream(newState.getFileDescriptor());
		DataOutputStream out = new DataOutputStream(outStream);  

		// Write the current timestamp to the newState output file  
		out.writeLong(DateTime.now().getMillis());  
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRestore(BackupDataInput data, int appVersionCode,
			ParcelFileDescriptor newState) throws IOException {
		Log.d("onRestore", "Starting data restore.");
		while (data.readNextHeader()) {
			String key = data.getKey();
			int dataSize = data.getDataSize();

			// Create an input stream for the BackupDataInput
			byte[] dataBuf = new byte[dataSize]; 
			data.readEntityData(dataBuf, 0, dataSize);
			ByteArrayInputStream baStream = new ByteArrayInputStream(dataBuf); 
			ObjectInputStream obIn = new ObjectInputStream(baStream);

			Log.d("onRestore", "Read " + key + " key, with " + dataSize + " bytes size.");

			//restore favorites

			if(FAVORITES.equals(key)) {
				try {
					List<Food> favorites = (List<Food>) obIn.readObject();

					Log.d("onRestore", "Read " + favorites.size() + " favorites to restore.");

					for(Food fav : favorites) {
						Log.d("onRestore", "Restoring _id=" + fav._id);	
						foodsDAO.setFavorite(fav._id.longValue(), 1);
					}
				} catch (ClassNotFoundException e) {
					Log.e("Restore",e.getMessage(),e);
				}
			}

			//restore profile

			else if(PROFILE_SETTINGS.equals(key)) {
				try {
					Profile profile = (Profile) obIn.readObject();

					Log.d("onRestore", "Restoring profile " + profile);	
					// Stored in the row that getFirstRecord reads, or as a new row when there is none.
					List<Profile> profiles = profileDAO.loadAll();
					profile._id = profiles.isEmpty() ? null : profiles.get(0)._id;
					profileDAO.insertOrUpdate(profile);
				}
				catch (Exception e) {
					Log.e("Restore", e.getMessage(),e);
				}
			}
			else {
				data.skipEntityData(); 
			}
		}
		// Create data output stream for our newState file
		FileOutputStream outStream = new FileOutputStream(newState.getFileDescriptor());
		DataOutputStream out = new DataOutputStream(outStream);  

		// Write the current timestamp to the new State file  
		out.writeLong(DateTime.now().getMillis());  
	}
}
