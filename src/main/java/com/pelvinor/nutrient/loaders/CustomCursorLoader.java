/*
 * Base CursorLoader whose subclasses supply queryData. It stays registered with CCListener from
 * construction until onReset, so CCListener.onContentChanged can reload it by id; ids of zero or
 * below are never registered.
 */
package com.pelvinor.nutrient.loaders;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

public abstract class CustomCursorLoader extends CursorLoader {
	
	public CustomCursorLoader(Context ctx, int loaderId){
		super(ctx);
		CCListener.register(loaderId, this);
	}
	
	public abstract Cursor queryData();
	
	@Override
    public Cursor loadInBackground() {
        Cursor cursor = queryData();
        if (cursor != null) {
            // Ensure the cursor window is filled
            cursor.getCount();
        }
        return cursor;
    }
	
	@Override
    protected void onReset() {
        super.onReset();
        //stop receiving content change notifications
        CCListener.unregister(getId(), this);
	}
}
