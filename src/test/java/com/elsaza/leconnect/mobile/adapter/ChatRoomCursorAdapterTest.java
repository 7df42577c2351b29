/*
 * Checks ChatRoomCursorAdapter in two parts. formatTimeAgo is run against a table of elapsed
 * times. Rows are made with newView and bindView from a cursor over rooms inserted through
 * MessageProvider. The adapter gets a fresh FragmentActivity as its context, and rows are bound by
 * hand while the test steps the cursor itself.
 */
package com.elsaza.leconnect.mobile.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elsaza.leconnect.mobile.Backend;
import com.elsaza.leconnect.mobile.R;
import com.elsaza.leconnect.mobile.provider.MessageProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The chat room list's row: "time ago" text and the unread badge.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomCursorAdapterTest {
    /**
     * Units in milliseconds: S is 1,000, M is 60,000, H is 3,600,000 and D is 86,400,000.
     */
    private static final long S = 1000L, M = 60 * S, H = 60 * M, D = 24 * H;
    private FragmentActivity activity;
    private ChatRoomCursorAdapter adapter;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        adapter = new ChatRoomCursorAdapter(activity, activity, null, null, null);
    }

    @Test
    public void timeAgoShowsTheLargestWholeUnitSingularOrPlural() {
        // Most durations sit half a unit past a whole count, so the expected text shows rounding
        // down: 5*M + 30*S is 330,000 ms and reads "5 minutes ago". Both 0 and 1 take the singular
        // unit.
        Object[][] cases = {
                {0L, "0 second ago"}, {S + S / 2, "1 second ago"}, {30 * S + S / 2, "30 seconds ago"},
                {M + 30 * S, "1 minute ago"}, {5 * M + 30 * S, "5 minutes ago"},
                {H + 30 * M, "1 hour ago"}, {5 * H + 30 * M, "5 hours ago"},
                {D + H, "1 day ago"}, {3 * D + H, "3 days ago"},
                {45 * D, "1 month ago"}, {100 * D, "3 months ago"},
                {400 * D, "1 year ago"}, {800 * D, "2 years ago"}};
        for (Object[] c : cases) {
            long ago = (Long) c[0];
            // Passes a timestamp in the past. The few milliseconds spent before formatting cannot
            // cross a unit boundary, because each case is at least half a unit away from one.
            assertEquals("for " + ago + " ms", c[1], adapter.formatTimeAgo(System.currentTimeMillis() - ago));
        }
    }

    @Test
    public void unreadBadgeShowsTheCountUpTo99ThenNinetyNinePlusAndHidesAtZero() {
        // An account id unique to this run, so the query sees only the three rooms inserted below.
        String account = "rooms-" + System.nanoTime();
        // The extra minute keeps the time safely past two hours, which should read "2 hours ago".
        long twoHoursAgo = System.currentTimeMillis() - 2 * H - M;
        room(account, 100, "many", twoHoursAgo);
        room(account, 5, "some", twoHoursAgo);
        room(account, 0, null, twoHoursAgo);
        // Rows come back by unread count descending (100, 5, 0), so 100 shows as "99+" and 0 hides
        // the badge.
        String[][] expected = {{"99+", "2 hours ago"}, {"5", "2 hours ago"}, {null, ""}};
        // The adapter's own projection is used so bindView finds the columns it reads.
        try (Cursor c = activity.getContentResolver().query(MessageProvider.chatRoomUri, ChatRoomCursorAdapter.projection,
                "account_id=?", new String[]{account}, "un_read_count DESC")) {
            assertEquals(3, c.getCount());
            FrameLayout parent = new FrameLayout(activity);
            for (String[] row : expected) {
                // The cursor starts before the first row, so it must be moved before each bind.
                c.moveToNext();
                View item = adapter.newView(activity, c, parent);
                adapter.bindView(item, activity, c);
                TextView badge = item.findViewById(R.id.bubble_num);
                if (row[0] == null) {
                    assertEquals(View.GONE, badge.getVisibility());
                } else {
                    assertEquals(View.VISIBLE, badge.getVisibility());
                    assertEquals(row[0], badge.getText().toString());
                }
                // a room with no message yet shows no time
                assertEquals(row[1], ((TextView) item.findViewById(R.id.chat_time)).getText().toString());
            }
        }
    }

    private void room(String account, int unread, String message, long time) {
        ContentValues values = new ContentValues();
        // The uid combines profile, unread count and account so the three rows differ; class_id
        // reuses the unread count as text for the same reason.
        values.put("uid", "P1001" + unread + account);
        values.put("profile_id", "P1001");
        values.put("class_id", String.valueOf(unread));
        values.put("account_id", account);
        values.put("un_read_count", unread);
        values.put("new_message", message);
        values.put("new_message_timestamp", time);
        activity.getContentResolver().insert(MessageProvider.chatRoomUri, values);
    }
}
