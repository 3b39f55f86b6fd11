/*
 * Serves a single fixed file whatever URI arrives: openFile opens ReportGenerator's file from the
 * app's private files read-only, and getType always reports ReportGenerator's PDF type. Query,
 * insert, delete and update do nothing and return null or zero, so file reads are the provider's
 * only service.
 */
package com.pelvinor.nutrient;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

/**
 * Serves the report that ReportGenerator writes to the app's private files, read-only, to the app
 * that the share intent grants its URI to.
 */
public class ReportProvider extends ContentProvider {

  @Override
  public boolean onCreate() {
    // No state needs preparing, because every request resolves the file afresh through
    // getContext().
    return true;
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    // Both uri and mode are ignored, so a write mode still gets a read-only descriptor. If the
    // report has not been written yet, open throws FileNotFoundException back to the caller.
    return ParcelFileDescriptor.open(getContext().getFileStreamPath(ReportGenerator.FILE), ParcelFileDescriptor.MODE_READ_ONLY);
  }

  @Override
  public String getType(Uri uri) {
    return ReportGenerator.APPLICATION_PDF;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }
}
