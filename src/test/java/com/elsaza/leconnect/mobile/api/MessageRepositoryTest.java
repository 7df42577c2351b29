/*
 * Feeds ChatMessage objects to MessageRepository.saveReceivedMessage and reads the results back
 * through the content resolver. Room rows come from chatRoomUri keyed by profile id, class id and
 * login joined; message rows come from messageUri keyed by the message's uid.
 * UserPreferences.saveChatRoom marks which room counts as open and deleteChatRoom clears it, so
 * each test sets that state before saving.
 */
package com.elsaza.leconnect.mobile.api;

import android.content.ContentResolver;
import android.database.Cursor;
import android.text.format.DateUtils;

import com.elsaza.leconnect.mobile.Backend;
import com.elsaza.leconnect.mobile.model.ChatMessage;
import com.elsaza.leconnect.mobile.provider.MessageProvider;
import com.elsaza.leconnect.mobile.session.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * How a received chat message is stored: the room's unread count, the first-of-day date
 * mark that ChatActivity shows as a day header, and duplicates dropped by uid.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageRepositoryTest {
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Logs in as instructor, the login every room uid built in room ends with.
        assertTrue(Backend.login("instructor", "secret1"));
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void unreadCountStaysZeroForTheOpenRoomAndCountsUpForOthers() {
        MessageRepository repository = MessageRepository.getInstance();
        // a class id of this run only, so rooms left in the app's database by other tests differ
        String classId = "c" + System.nanoTime();
        // Marks P1001 in this class as the open room, so its messages should not count as unread.
        UserPreferences.saveChatRoom("P1001", classId);
        long t = System.currentTimeMillis();
        repository.saveReceivedMessage(received("P1001", classId, "hello", t, 1));
        repository.saveReceivedMessage(received("P1001", classId, "again", t + 1, 1));
        repository.saveReceivedMessage(received("P1002", classId, "first", t + 2, 1));
        repository.saveReceivedMessage(received("P1002", classId, "second", t + 3, 1));
        // A message of type 2, which the test treats as a photo.
        repository.saveReceivedMessage(received("P1002", classId, "photo.jpg", t + 4, 2));

        assertEquals("0", room("P1001", classId, "un_read_count"));
        // P1002 counts three: "first", "second" and the photo, none of them in the open room.
        assertEquals("3", room("P1002", classId, "un_read_count"));
        // a photo bumps the count and time but keeps the last text shown in the room list
        assertEquals("second", room("P1002", classId, "new_message"));
        assertEquals(String.valueOf(t + 4), room("P1002", classId, "new_message_timestamp"));

        // opening the other room makes its next message count as read
        UserPreferences.saveChatRoom("P1002", classId);
        repository.saveReceivedMessage(received("P1002", classId, "read", t + 5, 1));
        assertEquals("0", room("P1002", classId, "un_read_count"));
    }

    @Test
    public void firstMessageOfEachDayInARoomCarriesTheDateAndDuplicatesAreDropped() {
        MessageRepository repository = MessageRepository.getInstance();
        // Clears the open room, so no room here is treated as open.
        UserPreferences.deleteChatRoom();
        String classId = "c" + System.nanoTime();
        long morning = at(2024, Calendar.JANUARY, 10, 9);
        ChatMessage first = received("P1005", classId, "morning", morning, 1);
        // Same day as the first message, nine hours later at 18:00, so it should carry no date.
        ChatMessage evening = received("P1005", classId, "evening", morning + 9 * DateUtils.HOUR_IN_MILLIS, 1);
        ChatMessage nextDay = received("P1005", classId, "next day", at(2024, Calendar.JANUARY, 11, 9), 1);
        // A different profile is a different room, so its first message gets the date even on a
        // day already marked in another room.
        ChatMessage otherRoom = received("P1004", classId, "other room", morning + DateUtils.HOUR_IN_MILLIS, 1);
        for (ChatMessage m : new ChatMessage[]{first, evening, nextDay, otherRoom}) {
            assertNotNull(repository.saveReceivedMessage(m));
        }

        assertEquals("10 Jan 2024", firstDate(first));
        assertEquals("", firstDate(evening));
        assertEquals("11 Jan 2024", firstDate(nextDay));
        assertEquals("10 Jan 2024", firstDate(otherRoom));

        // the same message again (same uid) is not stored a second time
        assertNull(repository.saveReceivedMessage(received("P1005", classId, "morning", morning, 1)));
        // firstDate also asserts a count of exactly one row for the uid.
        assertEquals("10 Jan 2024", firstDate(first)); // still exactly one row with that uid
    }

    /** A chat event as SocketManager turns it into a ChatMessage: text, class, own login, profile. */
    private static ChatMessage received(String profileId, String classId, String text, long time, int type) {
        // Identical arguments give an identical message, which the duplicate check in the second
        // test relies on.
        return new ChatMessage(text, classId, "instructor", profileId, 2, time, type);
    }

    private static long at(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the fields first, so minutes, seconds and milliseconds are zero and the
        // time is an exact hour in the default time zone.
        c.clear();
        c.set(year, month, day, hour, 0);
        return c.getTimeInMillis();
    }

    private String room(String profileId, String classId, String column) {
        // Only the asked column is projected, so it is read at index 0.
        try (Cursor c = resolver.query(MessageProvider.chatRoomUri, new String[]{column}, "uid=?",
                new String[]{profileId + classId + "instructor"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /** The first_message_date of the one stored row with this message's uid. */
    private String firstDate(ChatMessage message) {
        try (Cursor c = resolver.query(MessageProvider.messageUri, new String[]{"first_message_date"}, "uid=?",
                new String[]{message.getUid()}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return c.getString(0);
        }
    }
}
