/*
 * Keeps a static map from a loader id to the CursorLoaders registered under it, so a reload can be
 * forced by id alone. register adds an instance, unregister removes one, and onContentChanged
 * calls onContentChanged on every loader under each given id. All three methods synchronize on the
 * class.
 */
package com.pelvinor.nutrient.loaders;

import android.support.v4.content.CursorLoader;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CCListener {
	
	private static Map<Integer, Set<CursorLoader>> ccObservers = new HashMap<Integer, Set<CursorLoader>>();
	
	/**
	 * Unknown ids are skipped; passing (100, 300) notifies the loaders under 100, then those under
	 * 300.
	 */
	public static synchronized void onContentChanged(int... loaderIds){
		for(int i=0; i<loaderIds.length; i++){
			int id = loaderIds[i];
			if(ccObservers.containsKey(id)){
				Set<CursorLoader> loaders = ccObservers.get(id);
				for(CursorLoader loader : loaders){
					Log.d("CCListener", "Notified content listener for loaderId: "+id+" and loader instance: "+loader);
					loader.onContentChanged();
				}
			}
		}
	}
	
	public static synchronized void unregister(int loaderId, CursorLoader loader){
		if(ccObservers.containsKey(loaderId)){
			Log.d("CCListener", "Trying to unregister loaderId: "+loaderId+", instance: "+loader);
			Set<CursorLoader> set = ccObservers.get(loaderId);
			if(set.contains(loader)){
				set.remove(loader);
				Log.d("CCListener", "Unregistered LoaderId: "+loaderId+", instance: "+loader+", resulting set size: "+set.size());
			} else {
				Log.d("CCListener", "LoaderId: "+loaderId+", instance: "+loader+ " already unregistered.");
			}
		}
	}
	
	public static synchronized void register(int loaderId, CursorLoader loader){
		// Ids of zero or below are ignored. The HashSet holds each instance once, so a repeated
		// register adds nothing.
		if(loaderId > 0){
			Set<CursorLoader> set;
			if(ccObservers.containsKey(loaderId)){
				set = ccObservers.get(loaderId);
			} else {
				set = new HashSet<CursorLoader>();
			}
			set.add(loader);
			ccObservers.put(loaderId, set);
			Log.d("CCListener", "Registered loaderId: "+loaderId+", instance: "+loader);
			Log.d("CCListener", "LoaderId: "+loaderId+" set size: "+set.size());
		}
	}
}
