package com.pelvinor.dao.beans;

import android.database.Cursor;

import com.pelvinor.dao.annotations.Column;
import com.pelvinor.dao.annotations.ColumnType;
import com.pelvinor.dao.annotations.DeletedMarker;
import com.pelvinor.dao.annotations.DirtyMarker;
import com.pelvinor.dao.annotations.Version;

import java.util.Locale;

/**
 * An entity identifiable with both Server-Id and Local-Id.
 */
public abstract class SyncableEntity extends BaseEntity {

	@Column(name = "serverId", type = ColumnType.LONG)
	public Long serverId = 0l;

	/**
	 * Marks the object as locally changed.
	 */
	@Column(name = "dirty", type = ColumnType.INTEGER)
	@DirtyMarker
	public Integer dirty = 0;

	/**
	 * Marks the object as deleted; a value of 1 means deleted.
	 */
	@Column(name = "deleted", type = ColumnType.INTEGER)
	@DeletedMarker
	public Integer deleted = 0;

	@Column(name = "version", type = ColumnType.INTEGER)
	@Version
	public Integer version = 0;

	public abstract void readFromCursor(Cursor c);

	// ********************** Domain Logic Methods

	public boolean isDeleted() {
		// Only exactly 1 counts as deleted. A null value throws on unboxing.
		return deleted == 1;
	}

	/**
	 * Appends the current language code. With an English default locale, "name" becomes "name_en".
	 */
	public static String getLocalizedColName(String col) {
		return col + "_" + Locale.getDefault().getLanguage();
	}
}
