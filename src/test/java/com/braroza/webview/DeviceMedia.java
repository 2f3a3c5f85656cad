/*
 * A content provider that the tests register under the "sms" or "media" authority, so code that
 * reads messages or picture paths gets rows the test chose.
 */
package com.braroza.webview;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * The device's media store and SMS inbox for the tests: a query answers the rows a test put in
 * {@link #rows}; a media scan (as Android runs for a camera's file output) answers a content uri.
 */
public class DeviceMedia extends ContentProvider {
	/**
	 * Static so a test can fill it before the code under test queries; one cursor serves every
	 * query on every authority, and query returns null until it is set.
	 */
	public static MatrixCursor rows;

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// Projection, selection, arguments and order are ignored, so the test must build the exact
		// columns the caller reads.
		return rows;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		// Every call gets the same image uri, whatever method or argument it was made with.
		out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
		return out;
	}

	// nothing else is asked of them
	@Override public boolean onCreate() { return true; }
	@Override public String getType(Uri uri) { return null; }
	@Override public Uri insert(Uri uri, ContentValues values) { return null; }
	@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
	@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
