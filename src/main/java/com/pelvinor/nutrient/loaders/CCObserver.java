/*
 * Wraps one loader; notifyContentChanged returns false for a null loader, otherwise triggers
 * onContentChanged and returns true.
 */
package com.pelvinor.nutrient.loaders;

import android.support.v4.content.Loader;

public class CCObserver {
	private Loader mLoader;
	
	public CCObserver(Loader loader){
		mLoader = loader;
	}
	
    public boolean notifyContentChanged(){
    	boolean ok = false;
    	if(mLoader != null){
    		mLoader.onContentChanged();
    		ok = true;
    	}
    	return ok;
    }
}
