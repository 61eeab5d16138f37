/*
 * Exposes two SQLite tables, datatable and fb_event_table, to content resolvers under an authority
 * read from a string resource. onCreate must run first: it stores that authority in
 * ProviderUtils.AUTHORITY, registers four URI patterns on the shared static matcher and creates
 * the DatabaseHelper. query, insert, update and delete then match the URI and take the table name
 * from its first path segment. Item URIs narrow the work to the _id in their last segment, while
 * table URIs use only the caller's selection. Every change notifies observers of the URI it was
 * made through.
 */
package com.ixridor.adformtrackingsdk.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.ixridor.adformtrackingsdk.utils.Utils;

@Deprecated
public class AdformContentProvider extends ContentProvider {
	/**
	 * Shared by all instances and empty until onCreate registers patterns; codes 1 and 3 mean a
	 * whole table, 2 and 4 a single row in that table by numeric id.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * Created in onCreate and left null if the authority lookup there throws.
	 */
	private DatabaseHelper database;

	/**
	 * returns string value by its name
	 */
	private String getStringResourceByName(String stringId) {
		String packageName = getContext().getPackageName();
		// getIdentifier gives 0 when no string of that name exists, and getString(0) then throws,
		// which onCreate catches.
		int resId = getContext().getResources().getIdentifier(stringId, "string", packageName);

		return getContext().getString(resId);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int uriType = sUriMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		String tableName = uri.getPathSegments().get(0);
		int rowsDeleted = 0;
		switch (uriType) {
			// single row: datatable/# and fb_event_table/#
			case 2:
			case 4:
				String id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					// The # pattern only matches digits, so id 7 gives the clause "_id=7".
					rowsDeleted = sqlDB.delete(tableName, "_id=" + id, null);
				} else {
					// The caller's selection is bracketed and joined to the id test with AND, and
					// its arguments are passed through.
					rowsDeleted = sqlDB.delete(tableName, "_id=" + id + " and (" + selection + ")", selectionArgs);
				}
				break;
			// whole table: datatable and fb_event_table
			case 1:
			case 3:
				// A null selection deletes every row of the table.
				rowsDeleted = sqlDB.delete(tableName, selection, selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Sent for any matched URI, even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id;
		int uriType = sUriMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();

		switch (uriType) {
			case 1:
			case 3:
				// SQLiteDatabase.insert gives the new row id, or -1 on failure, and that value is
				// appended to the returned URI either way.
				id = sqlDB.insert(uri.getPathSegments().get(0), null, values);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);

		// For example, .../datatable with id 12 gives .../datatable/12, the single-row form
		// matched by code 2.
		return Uri.parse(uri + "/" + id);
	}

	@Override
	public boolean onCreate() {
		boolean result = true;
		try {
			// Has to be set before addURI below; ProviderUtils.getUri and DatabaseStorageUtil use
			// the same static value to build URIs this matcher accepts.
			ProviderUtils.AUTHORITY = getStringResourceByName("adform_content_provider_authorities");
			sUriMatcher.addURI(ProviderUtils.AUTHORITY, "datatable", 1);
			sUriMatcher.addURI(ProviderUtils.AUTHORITY, "datatable/#", 2);
			sUriMatcher.addURI(ProviderUtils.AUTHORITY, "fb_event_table", 3);
			sUriMatcher.addURI(ProviderUtils.AUTHORITY, "fb_event_table/#", 4);

			database = new DatabaseHelper(getContext());
		} catch (Exception e) {
			// Any exception in the block, including one from DatabaseHelper, is logged as this
			// message, and the provider reports that it failed to start.
			Utils.e("adform_content_provider_authorities is not found in string.xml");
			result = false;
		}
		return result;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Using SQLiteQueryBuilder instead of query() method
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		int uriType = sUriMatcher.match(uri);
		switch (uriType) {
			case 2:
			case 4:
				// Adding the ID to the original query
				queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
			case 1:
			case 3:
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		queryBuilder.setTables(uri.getPathSegments().get(0));
		SQLiteDatabase db = database.getWritableDatabase();
		Cursor cursor = queryBuilder.query(
				db,
				projection,
				selection, selectionArgs, null, null, sortOrder);

		// make sure that potential listeners are getting notified
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int uriType = sUriMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		String tableName = uri.getPathSegments().get(0);
		int rowsUpdated = 0;

		switch (uriType) {
			case 2:
			case 4:
				String id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsUpdated = sqlDB.update(tableName, values, "_id=" + id, null);
				} else {
					// As in delete, the caller's selection is bracketed and ANDed with the id
					// test.
					rowsUpdated = sqlDB.update(tableName, values, "_id=" + id + " and (" + selection + ")", selectionArgs);
				}
				break;
			case 1:
			case 3:
				rowsUpdated = sqlDB.update(tableName, values, selection, selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}
}
