/*
 * Counts down dependent cursor loads and calls initLoader when the count reaches zero. With 2, the
 * second notifyCursorLoaded triggers it; a third call takes the count to -1 and triggers it again.
 */
package com.pelvinor.nutrient.loaders;

import android.util.Log;

public abstract class CursorLoaderProxy {
	private int loadersInProgress = 0;
	
	public CursorLoaderProxy(int dependantCursors){
		Log.d(getClass().getSimpleName(), "Initializing cursor loader proxy dependant on "+dependantCursors+" cursors.");
		this.loadersInProgress = dependantCursors;
	}

	public abstract void initLoader();
	
	public synchronized void notifyCursorLoaded(){
		this.loadersInProgress--;
		Log.d(getClass().getSimpleName(), loadersInProgress +" cursors left to load.");
		if(loadersInProgress <= 0){
			Log.d(getClass().getSimpleName(), "All dependant cursors loaded. Triggering Main loader initialization");
			initLoader();
		};
	}
}
