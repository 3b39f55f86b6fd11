package com.pelvinor.dao;

import android.content.Context;

import com.pelvinor.dao.beans.Profile;

import java.util.List;

/*
 * This class represents a single object and can only be accessed via a 
 * Singleton Pattern.
 */
public class ProfileDAO extends GenericDAO<Profile> {

	private static ProfileDAO mInstance = null;
	private Profile profile = null;

	private ProfileDAO(Context context, DatabaseHelper dbHelper) {
		super(context, dbHelper);
	}

	// only one instance is allowed at one time.
	public static synchronized ProfileDAO getInstance(Context ctx,
			DatabaseHelper dbHelper) {
		// ... instantiate if necessary ...
		if (mInstance == null) {
			// The application context is stored, so the singleton does not keep the caller's
			// context. Only the first call's helper is used; later helpers are ignored.
			mInstance = new ProfileDAO(ctx.getApplicationContext(), dbHelper);
		}

		return mInstance;
	}

	// obtain profile for singleton instance.
	public synchronized Profile getFirstRecord() throws Exception {

		// The first profile is cached for the instance's lifetime. Later database changes are not
		// seen here, and an empty table throws on every call.
		if (profile == null)  {
			List<Profile> profiles = mInstance.loadAll();
			if (profiles.size() > 0) {
				profile = profiles.get(0);
			} else {
				throw new Exception("Empty profile, please fill in application settings.");
			}
		}
		return profile;
	}
}
