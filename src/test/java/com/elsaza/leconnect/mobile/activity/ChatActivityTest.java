/*
 * Runs a two-sided chat. The instructor uses the real ChatActivity and room list, while student
 * P1001 is a second socket.io client opened in setUp and bound with setUser before any test runs.
 * Messages the student receives pile up in studentInbox, and studentGot searches them. Messages
 * the student sends go through fromStudent, which keeps resending until the app shows them. Unread
 * counts and room fields are read straight from ChatRoomInfoDao, and both tests rely on the
 * student socket staying connected until tearDown closes it.
 */
package com.elsaza.leconnect.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elsaza.leconnect.mobile.Backend;
import com.elsaza.leconnect.mobile.LeConnectApplication;
import com.elsaza.leconnect.mobile.R;
import com.elsaza.leconnect.mobile.model.ChatRoomInfo;
import com.elsaza.leconnect.mobile.session.ChatRoomInfoDao;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import static com.elsaza.leconnect.mobile.Screens.find;
import static com.elsaza.leconnect.mobile.Screens.withText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The instructor chats with student P1001 of class 1, whose side is a second socket. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * Copy-on-write because the socket's event thread adds messages while the test thread streams
     * over the list in studentGot.
     */
    private final List<JSONObject> studentInbox = new CopyOnWriteArrayList<>();
    private Socket student;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        assertTrue(Backend.login("instructor", "secret1"));
        IO.Options options = new IO.Options();
        // forceNew gives the student its own connection instead of reusing a cached manager for
        // the same URL, so the two sides stay separate.
        options.forceNew = true;
        student = IO.socket(System.getProperty("leconnect.socket"), options);
        boolean[] bound = {false};
        student.on("chat", args -> studentInbox.add((JSONObject) args[0]));
        // setUser is sent once the server reports status, and bound flips only in its ack, so
        // setUp does not return before the server knows this socket is P1001.
        student.on("status", args -> student.emit("setUser", new JSONObject(Map.of("user_id", "P1001")), (Ack) ack -> bound[0] = true));
        student.connect();
        assertTrue(Backend.await(() -> bound[0]));
    }

    @After
    public void tearDown() {
        // Closing the socket keeps the next test's fresh student from sharing the server with a
        // leftover P1001 client.
        student.close();
    }

    @Test
    public void showsTheStudentsMessageSendsTextAndAGalleryPhotoAndOpensThePhoto() throws Exception {
        Intent intent = new Intent(LeConnectApplication.getContext(), ChatActivity.class)
                .putExtra("profileId", "P1001").putExtra("classId", "1").putExtra("profileName", "Amy Chen");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        fromStudent("Hello teacher", () -> find(chat, withText("Hello teacher")) != null);
        // While the room is open on screen, an incoming message must not raise the stored unread
        // count.
        assertEquals("the open room counts nothing unread", 0, room().getUnreadCount());

        ((EditText) chat.findViewById(R.id.input_text)).setText("See you on Monday");
        chat.findViewById(R.id.send).performClick();
        assertTrue(Backend.await(() -> studentGot("See you on Monday", 1) && find(chat, withText("See you on Monday")) != null));

        File file = new File(chat.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Feeds the gallery result straight into the activity with request code 1 and a real 8x8
        // PNG file.
        chat.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Predicate<View> photo = v -> v.getId() == R.id.chat_image && v.isShown();
        // The photo reaches the student as a message of type 2 with an /images/chat- URL;
        // studentGot treats a message without a type as type 1, the type the text message above is
        // checked against.
        assertTrue(Backend.await(() -> studentGot("/images/chat-", 2) && find(chat, photo) != null));
        find(chat, photo).performClick();
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatImageActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("image").contains("/images/chat-"));
    }

    @Test
    public void roomListShowsUnreadCountAndTimeAgoAndOpensTheRoom() {
        LeConnectMainActivity main = Robolectric.buildActivity(LeConnectMainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_chats);
        fromStudent("First question", () -> room() != null && "First question".equals(room().getMessage()));
        // The count is read after the first message is stored, so one more message must show
        // exactly unread + 1 in the bubble; for example 1 becomes 2.
        int unread = room().getUnreadCount();
        student.emit("chat", new JSONObject(Map.of("class_id", "1", "message", "Second question")));
        assertTrue(Backend.await(() -> find(main, withText("Second question")) != null
                && find(main, withText(String.valueOf(unread + 1)).and(v -> v.getId() == R.id.bubble_num)) != null));
        String ago = ((TextView) find(main, v -> v.getId() == R.id.chat_time)).getText().toString();
        // Accepts both "1 second ago" and "12 seconds ago"; anything in minutes would fail, so the
        // check must run right after the message arrives.
        assertTrue(ago, ago.matches("\\d+ seconds? ago"));

        find(main, v -> v.getId() == R.id.chatroom_layout).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("P1001 1 Amy Chen", opened.getStringExtra("profileId") + " "
                + opened.getStringExtra("classId") + " " + opened.getStringExtra("profileName"));
        // Opening the room from the list resets its stored unread count to zero.
        assertEquals(0, room().getUnreadCount());
    }

    private static ChatRoomInfo room() {
        // Reads the single stored room under the key string the DAO is given for this pairing.
        return new ChatRoomInfoDao(LeConnectApplication.getContext()).getChatRoom("P10011instructor");
    }

    /** The student writes until the app shows it: the app's setUser may still be on its way. */
    private void fromStudent(String text, BooleanSupplier shown) {
        // next starts at 0, so the first poll emits at once; after that the message is resent at
        // most once every 1500 ms until shown returns true.
        long[] next = {0};
        assertTrue(Backend.await(() -> {
            if (System.currentTimeMillis() > next[0]) {
                next[0] = System.currentTimeMillis() + 1500;
                student.emit("chat", new JSONObject(Map.of("class_id", "1", "message", text)));
            }
            return shown.getAsBoolean();
        }));
    }

    private boolean studentGot(String part, int type) {
        // Matches on a substring of the message, with the type defaulting to 1 when absent, and
        // only for direction 2 as the tests require.
        return studentInbox.stream().anyMatch(m -> m.optString("message").contains(part)
                && m.optInt("message_type", 1) == type && m.optInt("direction") == 2);
    }
}
