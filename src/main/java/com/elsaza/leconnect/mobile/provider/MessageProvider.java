/*
 * Exposes three SQLite tables (message_table, chatroominfo_table, my_message_table) through
 * content URIs, using the static UriMatcher to pick the table. Every operation opens the database
 * from the helper set in onCreate, so onCreate must run first. Writes act only on collection URIs,
 * and any write that touches rows notifies all three collection URIs. Reads on item URIs either
 * page through rows or look up one chat room.
 */
package com.elsaza.leconnect.mobile.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.elsaza.leconnect.mobile.session.DatabaseHelper;
import com.elsaza.leconnect.mobile.util.LogUtil;

public class MessageProvider extends ContentProvider {

	public static final Uri messageUri = Uri.parse("content://com.elsaza.leconnect.mobile.provider.messageprovider/message");
	public static final Uri chatRoomUri = Uri.parse("content://com.elsaza.leconnect.mobile.provider.messageprovider/chatroom");
	public static final Uri accountUri = Uri.parse("content://com.elsaza.leconnect.mobile.provider.messageprovider/account");
	public static final Uri myMessageUri = Uri.parse("content://com.elsaza.leconnect.mobile.provider.messageprovider/mymessage");

	private static final int TYPE_MESSAGE_ALL = 0;
	private static final int TYPE_MESSAGE_ONE = 1;
	private static final int TYPE_CHATROOM_ALL = 2;
	private static final int TYPE_CHATROOM_ONE = 3;
	private static final int TYPE_MYMESSAGE_ALL = 4;
	private static final int TYPE_MYMESSAGE_ONE = 5;

	/**
	 * Maps each collection path to a *_ALL code and each path ending in a numeric id to the
	 * matching *_ONE code; any other URI gives NO_MATCH (-1).
	 */
	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI(
				"com.elsaza.leconnect.mobile.provider.messageprovider",
				"message/", TYPE_MESSAGE_ALL);
		uriMatcher.addURI(
				"com.elsaza.leconnect.mobile.provider.messageprovider",
				"message/#", TYPE_MESSAGE_ONE);
		uriMatcher.addURI(
				"com.elsaza.leconnect.mobile.provider.messageprovider",
				"chatroom/", TYPE_CHATROOM_ALL);
		uriMatcher.addURI(
				"com.elsaza.leconnect.mobile.provider.messageprovider",
				"chatroom/#", TYPE_CHATROOM_ONE);
		uriMatcher.addURI(
				"com.elsaza.leconnect.mobile.provider.messageprovider",
				"mymessage/", TYPE_MYMESSAGE_ALL);
		uriMatcher.addURI(
				"com.elsaza.leconnect.mobile.provider.messageprovider",
				"mymessage/#", TYPE_MYMESSAGE_ONE);
	
	}
	
	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;

	/**
	 * Notifies all three URIs whatever table changed, so a change in one table also wakes
	 * observers of the other two.
	 */
	private void notifyChanges() {
		getContext().getContentResolver().notifyChange(messageUri, null);
		getContext().getContentResolver().notifyChange(chatRoomUri, null);
		getContext().getContentResolver().notifyChange(myMessageUri, null);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		LogUtil.info("MessageProvider", "delete");
		// Stays -1 when the URI is not a collection URI, since no branch matches, and -1 is then
		// returned without any notification.
		int count = -1;
		database = dbHelper.getReadableDatabase();
		if (uriMatcher.match(uri) == TYPE_MESSAGE_ALL) {
			count = database.delete("message_table", selection, selectionArgs);
		} else if (uriMatcher.match(uri) == TYPE_CHATROOM_ALL) {
			count = database.delete("chatroominfo_table", selection, selectionArgs);
		} else if (uriMatcher.match(uri) == TYPE_MYMESSAGE_ALL) {
			count = database.delete("my_message_table", selection, selectionArgs);
		}

		if (count > 0) {
			LogUtil.info("MessageProvider", "[delete]rowId =" + count);
			notifyChanges();
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Builds the MIME type from the first path segment, e.g. a chatroom/5 URI matches
		// TYPE_CHATROOM_ONE and gives
		// vnd.android.cursor.item/vnd.com.elsaza.leconnect.mobile.provider.chatroom.
		String type = null;
		switch (uriMatcher.match(uri)) {
		case TYPE_MESSAGE_ALL:
		case TYPE_CHATROOM_ALL:
		case TYPE_MYMESSAGE_ALL:
			type = "vnd.android.cursor.dir/vnd.com.elsaza.leconnect.mobile.provider." + uri.getPathSegments().get(0);
			break;
		case TYPE_MESSAGE_ONE:
		case TYPE_CHATROOM_ONE:
		case TYPE_MYMESSAGE_ONE:
			type = "vnd.android.cursor.item/vnd.com.elsaza.leconnect.mobile.provider." + uri.getPathSegments().get(0);
			break;
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		LogUtil.info("MessageProvider", "insert");
		// SQLiteDatabase.insert returns -1 on failure; the value also stays -1 for item or unknown
		// URIs, and both cases make this method return null without notifying.
		long rowId = -1;
		database = dbHelper.getReadableDatabase();

		if (uriMatcher.match(uri) == TYPE_MESSAGE_ALL) {
			LogUtil.info("MessageProvider", "insert message");
			rowId = database.insert("message_table", null, values);
		} else if (uriMatcher.match(uri) == TYPE_CHATROOM_ALL) {
			LogUtil.info("MessageProvider", "insert chat room");
			rowId = database.insert("chatroominfo_table", null, values);
		} else if (uriMatcher.match(uri) == TYPE_MYMESSAGE_ALL) {
			LogUtil.info("MessageProvider", "insert my message");
			rowId = database.insert("my_message_table", null, values);
		}

		if (rowId > 0) {
			LogUtil.info("MessageProvider", "[insert]rowId =" + rowId);
			notifyChanges();
			// Result is the request URI with the new row id appended, e.g. a message URI plus id
			// 12 gives .../message/12.
			return ContentUris.withAppendedId(uri, rowId);
		}
		return null;
	}

	@Override
	public boolean onCreate() {
		// Only the helper is obtained here; the database itself is opened on each call.
		dbHelper = DatabaseHelper.getInstance(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		LogUtil.info("MessageProvider", "query, uri =" + uri);
		Cursor cursor = null;
		database = dbHelper.getReadableDatabase();
		long offset = -1;
		String limit = "";

		switch (uriMatcher.match(uri)) {
		case TYPE_MESSAGE_ALL:
			// The full list ignores the caller's sortOrder and always returns the highest _id
			// first.
			cursor = database.query("message_table", projection, selection,
					selectionArgs, null, null, "_id  DESC");
			break;
		case TYPE_MESSAGE_ONE:
			// The id in the uri is used as the row offset of a 30-row page
			offset = ContentUris.parseId(uri);
			// SQLite reads this as "offset, count", so message/60 gives limit "60, 30" and returns
			// rows 61 to 90 in sortOrder; message/0 gives the first page.
			limit = offset + ", 30";
			LogUtil.info("MessageProvider", "query num, intOffset =" + offset);
			cursor = database.query("message_table", projection, selection, selectionArgs, null, null, sortOrder, limit);
			break;
		case TYPE_CHATROOM_ALL:
			cursor = database.query("chatroominfo_table", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case TYPE_MYMESSAGE_ALL:
			// Same fixed highest-_id-first order as the full message list.
			cursor = database.query("my_message_table", projection, selection,
					selectionArgs, null, null, "_id  DESC");
			break;
		case TYPE_MYMESSAGE_ONE:
			// Pages my_message_table the same way as TYPE_MESSAGE_ONE: an id of 30 yields limit
			// "30, 30".
			offset = ContentUris.parseId(uri);
			limit = offset + ", 30";
			LogUtil.info("MessageProvider", "query num, intOffset =" + offset);
			cursor = database.query("my_message_table", projection, selection, selectionArgs, null, null, sortOrder, limit);
			break;
		case TYPE_CHATROOM_ONE:
			// The caller's selection and arguments are replaced by a match on the id from the URI,
			// e.g. chatroom/7 selects _id = 7.
			cursor = database.query("chatroominfo_table", projection, "_id = ?", new String[]{String.valueOf(ContentUris.parseId(uri))}, null, null, sortOrder);
			break;
		default:
			// Unknown URIs fail here before the cursor is used, so cursor is never null below.
			throw new IllegalArgumentException("Wrong Uri:" + uri);
		}
		// notifyChanges always notifies all three of these URIs, so the cursor is told of every
		// write made through this provider.
		cursor.setNotificationUri(getContext().getContentResolver(), messageUri);
		cursor.setNotificationUri(getContext().getContentResolver(), chatRoomUri);
		cursor.setNotificationUri(getContext().getContentResolver(), myMessageUri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		LogUtil.info("MessageProvider", "update");
		// As in delete, only collection URIs update anything; other URIs return -1 and notify
		// nothing.
		int count = -1;
		database = dbHelper.getReadableDatabase();
		if (uriMatcher.match(uri) == TYPE_MESSAGE_ALL) {
			count = database.update("message_table", values, selection, selectionArgs);
		} else if (uriMatcher.match(uri) == TYPE_CHATROOM_ALL) {
			count = database.update("chatroominfo_table", values, selection, selectionArgs);
		} else if (uriMatcher.match(uri) == TYPE_MYMESSAGE_ALL) {
			count = database.update("my_message_table", values, selection, selectionArgs);
		}

		if (count > 0) {
			LogUtil.info("MessageProvider", "[update]rowId =" + count);
			notifyChanges();
		}
		return count;
	}

}
