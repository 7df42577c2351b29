/*
 * Exercises MessageProvider through the application's ContentResolver under Robolectric. check()
 * runs one insert, update, query and delete on a URI, keyed by a uid of its own. The other tests
 * cover a change notice from one table reaching a cursor on another, the room URI with an id
 * appended, and the account URI. Each uid is built from System.nanoTime(), so rows left by other
 * tests do not match.
 */
package com.elsaza.leconnect.mobile.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.elsaza.leconnect.mobile.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The content provider that the chat screens and the room list read: each URI works
 * on its own table, and a change to any table tells the observers of the others.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageProviderTest {
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void eachUriInsertsQueriesUpdatesAndDeletesInItsOwnTable() {
        // each insert names a column only its own table has, so a wrong table refuses the row
        check(MessageProvider.messageUri, "message_read_flag");
        check(MessageProvider.chatRoomUri, "un_read_count");
        check(MessageProvider.myMessageUri, "my_message_status");
    }

    @Test
    public void aMessageInsertRefreshesAnOpenRoomListCursor() {
        // A one-element array lets the anonymous observer record the change, since a captured
        // local must be effectively final.
        boolean[] changed = new boolean[1];
        try (Cursor rooms = resolver.query(MessageProvider.chatRoomUri, null, null, null, null)) {
            // With a null Handler, the ContentObserver runs onChange on whatever thread delivers
            // the notice.
            rooms.registerContentObserver(new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    changed[0] = true;
                }
            });
            ContentValues values = new ContentValues();
            values.put("uid", "n" + System.nanoTime());
            assertNotNull(resolver.insert(MessageProvider.messageUri, values));
            // The notice may arrive after insert returns, so the flag is polled for.
            assertTrue(Backend.await(() -> changed[0]));
        }
    }

    @Test
    public void aChatRoomUriWithAnIdGivesThatRoom() {
        ContentValues values = new ContentValues();
        values.put("uid", "r" + System.nanoTime());
        values.put("profile_name", "Amy Chen");
        long id = ContentUris.parseId(resolver.insert(MessageProvider.chatRoomUri, values));
        // A second row with the same values is inserted, so only the id in the URI tells the two
        // apart, and the query must give exactly one.
        resolver.insert(MessageProvider.chatRoomUri, new ContentValues(values));
        try (Cursor c = resolver.query(ContentUris.withAppendedId(MessageProvider.chatRoomUri, id),
                new String[]{"_id", "profile_name"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(id, c.getLong(0));
            assertEquals("Amy Chen", c.getString(1));
        }
    }

    @Test
    public void theAccountUriMatchesNoTable() {
        ContentValues values = new ContentValues();
        values.put("uid", "a" + System.nanoTime());
        // The account URI is refused without a throw for insert (null), update and delete (-1
        // each), while a query throws IllegalArgumentException.
        assertNull(resolver.insert(MessageProvider.accountUri, values));
        assertEquals(-1, resolver.update(MessageProvider.accountUri, values, null, null));
        assertEquals(-1, resolver.delete(MessageProvider.accountUri, null, null));
        try {
            resolver.query(MessageProvider.accountUri, null, null, null, null);
            fail("the account uri was queried");
        } catch (IllegalArgumentException expected) {
            // "Wrong Uri"
        }
    }

    private void check(Uri uri, String ownColumn) {
        String uid = "u" + System.nanoTime();
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        // The own column starts at 1 and is later set to 7, so the query can show that the update
        // took effect.
        values.put(ownColumn, 1);
        Uri row = resolver.insert(uri, values);
        assertNotNull(uri + " refused a row of its table", row);
        // The returned URI must be the table URI plus a slash and the new id. For example, a row
        // URI ending in /message/12 with its last part cut off must equal the message URI.
        assertEquals(uri.toString(), row.toString().substring(0, row.toString().lastIndexOf('/')));

        ContentValues change = new ContentValues();
        change.put(ownColumn, 7);
        // The count 1 shows that the uid selection matched this row alone.
        assertEquals(1, resolver.update(uri, change, "uid=?", new String[]{uid}));
        try (Cursor c = resolver.query(uri, new String[]{"_id", ownColumn}, "uid=?", new String[]{uid}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // The id at the end of the returned URI must equal the row's _id column.
            assertEquals(ContentUris.parseId(row), c.getLong(0));
            assertEquals(7, c.getInt(1));
        }

        assertEquals(1, resolver.delete(uri, "uid=?", new String[]{uid}));
        try (Cursor c = resolver.query(uri, null, "uid=?", new String[]{uid}, null)) {
            // After the delete, the same uid selection finds no rows.
            assertEquals(0, c.getCount());
        }
    }
}
