/*
 * Exercises ClassDetailActivity against a running backend under three logins. It checks class
 * fields, which buttons show for each login, broadcasting text and photos to selected students,
 * surviving recreation mid-photo, and closing a class. Screens are opened with a bare class id in
 * the "course" extra, and the screen loads the rest from the server. The helpers withStudents and
 * loaded wait for that load before assertions. Sent and echoed messages are checked through
 * MessageProvider, so each one is confirmed as stored and not just drawn on screen.
 */
package com.elsaza.leconnect.mobile.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsaza.leconnect.mobile.Backend;
import com.elsaza.leconnect.mobile.R;
import com.elsaza.leconnect.mobile.api.SocketManager;
import com.elsaza.leconnect.mobile.model.ChatRoomDetail;
import com.elsaza.leconnect.mobile.provider.MessageProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static com.elsaza.leconnect.mobile.Screens.alert;
import static com.elsaza.leconnect.mobile.Screens.alertText;
import static com.elsaza.leconnect.mobile.Screens.row;
import static com.elsaza.leconnect.mobile.Screens.takePhoto;
import static com.elsaza.leconnect.mobile.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The class detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ClassDetailActivityTest {
    /**
     * The alert a class with no students raises on open; it is also used as the signal that such a
     * screen has loaded.
     */
    private static final String NO_STUDENTS = "This class has no students yet. Please assign students to it.";

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void showsClassAndBroadcastsTextToSelectedStudents() {
        Backend.login("instructor", "secret1");
        ClassDetailActivity detail = withStudents(open("1"));
        assertEquals("Piano Beginners", text(detail, R.id.class_title_content));
        assertEquals("08/01/2024", text(detail, R.id.start_date_content));
        assertEquals("Mon Wed ", text(detail, R.id.class_day_content));
        // The broadcast goes over the socket, so the test waits for SocketManager to connect
        // before sending.
        assertTrue(Backend.await(SocketManager.getInstance()::isConnected));

        detail.findViewById(R.id.select_all).performClick();
        // Select-all only marks students who may chat: Amy ends up selected and Ben does not.
        assertTrue(Backend.await(() -> row(detail.findViewById(R.id.student_grid), "Amy Chen").findViewById(R.id.select_icon).isSelected()));
        assertFalse("Ben may not chat", row(detail.findViewById(R.id.student_grid), "Ben Lee").findViewById(R.id.select_icon).isSelected());
        // nanoTime makes the text unique, so the echoed check cannot match a message stored by an
        // earlier test.
        String message = "Practise the scales " + System.nanoTime();
        ((TextView) detail.findViewById(R.id.input_text)).setText(message);
        detail.findViewById(R.id.send).performClick();

        // The input is cleared at once, before the server acks; the message list only shows the
        // text after the ack.
        assertEquals("", text(detail, R.id.input_text));
        assertTrue("shown once the server acks it", Backend.await(() -> row(detail.findViewById(R.id.message_list), message) != null));
        assertTrue("echoed for Amy", Backend.await(() -> echoed().contains("P1001 " + message)));
    }

    @Test
    public void broadcastsPhotoFromGallery() throws Exception {
        Backend.login("instructor", "secret1");
        ClassDetailActivity detail = withStudents(open("1"));
        assertTrue(Backend.await(SocketManager.getInstance()::isConnected));
        detail.findViewById(R.id.select_all).performClick();

        detail.findViewById(R.id.camera).performClick();
        alert().getListView().performItemClick(null, 1, 1); // select a photo
        // The choice above starts the gallery for a result, and that same intent is answered
        // below.
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult(); // the gallery
        File png = new File(detail.getCacheDir(), "pick-" + System.nanoTime() + ".png");
        // Writes a real 40x30 PNG with the JVM's ImageIO so there is a readable file to upload.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        // Echoes are read as "profile_id message", so Amy's photo shows up as P1001 followed by
        // the uploaded URL under /images/.
        String uploaded = "P1001 " + System.getProperty("leconnect.api") + "/images/";
        assertTrue("the uploaded photo's URL is sent to Amy and echoed",
                Backend.await(() -> echoed().stream().anyMatch(e -> e.startsWith(uploaded))));
        assertTrue("the sent list shows a photo", Backend.await(() -> shown(detail.findViewById(R.id.message_list), R.id.image_frame)));
    }

    @Test
    public void aPhotoTakenWhileTheScreenIsRecreatedIsStillSent() throws Exception {
        Backend.login("instructor", "secret1");
        ActivityController<ClassDetailActivity> screen = Robolectric.buildActivity(ClassDetailActivity.class,
                new Intent().putExtra("course", new ChatRoomDetail("1", "", "", false))).setup();
        withStudents(screen.get()).findViewById(R.id.select_all).performClick();
        // The camera is started before the screen is recreated, and its result is then delivered
        // to the new instance with null data.
        ShadowActivity.IntentForResult shot = takePhoto(screen.get(), screen.get().findViewById(R.id.camera));

        ClassDetailActivity again = withStudents(screen.recreate().get());
        shadowOf(again).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertTrue("the photo is uploaded and kept as a sent message", Backend.await(() -> {
            // A type 2 row in my messages with an uploaded URL proves the photo was both uploaded
            // and kept after recreation.
            try (Cursor c = again.getContentResolver().query(MessageProvider.myMessageUri, new String[]{"message"},
                    "message_type = 2", null, null)) {
                return c.moveToFirst() && c.getString(0).startsWith(System.getProperty("leconnect.api") + "/images/");
            }
        }));
    }

    @Test
    public void closesClassAndShowsItClosed() {
        Backend.login("super", "secret3");
        // A fresh class has no students, which is why the NO_STUDENTS alert must appear on open.
        String id = createClass();
        ClassDetailActivity detail = open(id);
        assertTrue(Backend.await(() -> NO_STUDENTS.equals(alertText())));

        detail.findViewById(R.id.delete).performClick();
        assertEquals("Do you want to close this class?", alertText());
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Backend.await(() -> "The class has been closed.".equals(alertText())));
        // This second OK closes the success alert, after which the screen switches to its closed
        // layout.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Backend.await(() -> detail.findViewById(R.id.class_message).isShown()));
        assertFalse(detail.findViewById(R.id.open_class).isShown());

        // A new screen loads the class again from the server, so the closed state is confirmed as
        // stored.
        ClassDetailActivity again = open(id);
        assertTrue("the server keeps it closed", Backend.await(() -> again.findViewById(R.id.class_message).isShown()));
        assertFalse(again.findViewById(R.id.open_class).isShown());
    }

    @Test
    public void authAndClassStatusDecideButtonsChatAndDays() {
        Backend.login("instructor", "secret1"); // auth 1, owner: no edit
        // Arguments are the edit, assign and close visibilities, then whether chat is shown.
        assertButtons(withStudents(open("1")), View.GONE, View.VISIBLE, View.VISIBLE, true);

        Backend.login("admin", "secret2"); // auth 2: no close, no chat
        // loaded waits for the start date rather than for Amy, so it works for classes whose
        // students are not known here.
        ClassDetailActivity admin = loaded(open("2"));
        assertButtons(admin, View.VISIBLE, View.VISIBLE, View.GONE, false);
        assertEquals("day bits 0 and 6", "Sun Sat ", text(admin, R.id.class_day_content));

        Backend.login("super", "secret3"); // auth 3: every button, chat only in its own classes
        assertButtons(loaded(open("1")), View.VISIBLE, View.VISIBLE, View.VISIBLE, false);
        // In super's own class the chat area shows even though the class has no students.
        ClassDetailActivity mine = open("5");
        assertTrue(Backend.await(() -> NO_STUDENTS.equals(alertText())));
        assertTrue(mine.findViewById(R.id.chat_layout).isShown());

        ClassDetailActivity closed = open("4");
        assertTrue(Backend.await(() -> closed.findViewById(R.id.class_message).isShown()));
        assertFalse(closed.findViewById(R.id.open_class).isShown());
    }

    @Test
    public void broadcastNeedsSelectedStudentsAndText() {
        Backend.login("instructor", "secret1");
        ClassDetailActivity detail = withStudents(open("1"));
        String select = "Please select at least one student.";

        ((TextView) detail.findViewById(R.id.input_text)).setText("hello");
        detail.findViewById(R.id.send).performClick();
        assertEquals(select, alertText());
        detail.findViewById(R.id.camera).performClick();
        assertEquals(select, alertText());
        // Clicking Ben's row does not make him selectable for sending, so the alert still appears.
        row(detail.findViewById(R.id.student_grid), "Ben Lee").performClick(); // not available for chat
        detail.findViewById(R.id.send).performClick();
        assertEquals(select, alertText());

        RecyclerView grid = detail.findViewById(R.id.student_grid);
        // A single holder bound first to Amy and then to Ben. Its click must act on the latest
        // binding, Ben, who may not chat. If it still acted on Amy, she would be selected and no
        // alert would appear.
        RecyclerView.ViewHolder recycled = grid.getAdapter().onCreateViewHolder(grid, 0);
        grid.getAdapter().onBindViewHolder(recycled, grid.getChildAdapterPosition(row(grid, "Amy Chen")));
        grid.getAdapter().onBindViewHolder(recycled, grid.getChildAdapterPosition(row(grid, "Ben Lee")));
        recycled.itemView.performClick(); // Ben's row, once Amy's
        send(detail, "hello");
        assertEquals(select, alertText());

        row(grid, "Amy Chen").performClick();
        ((TextView) detail.findViewById(R.id.input_text)).setText("");
        detail.findViewById(R.id.send).performClick();
        assertEquals("Please type a message.", alertText());

        ClassDetailActivity other = open("3"); // Irene's class: its students are not the instructor's
        assertTrue(Backend.await(() -> row(other.findViewById(R.id.student_grid), "Felix Huang") != null));
        row(other.findViewById(R.id.student_grid), "Felix Huang").performClick();
        other.findViewById(R.id.select_all).performClick();
        send(other, "hello");
        assertEquals(select, alertText());
    }

    /** Sends the text once the alert on screen is closed. */
    private static void send(ClassDetailActivity detail, String text) {
        // An alert may still be on screen from the previous step; it is dismissed so the next
        // alertText() reads the new one.
        if (alert() != null) {
            alert().dismiss();
        }
        ((TextView) detail.findViewById(R.id.input_text)).setText(text);
        detail.findViewById(R.id.send).performClick();
    }

    // ------------------------------------------------------------------ helpers

    private ClassDetailActivity open(String classId) {
        // Only the id is filled in; the empty name and schedule are loaded by the screen itself.
        Intent intent = new Intent().putExtra("course", new ChatRoomDetail(classId, "", "", false));
        return Robolectric.buildActivity(ClassDetailActivity.class, intent).setup().get();
    }

    private static ClassDetailActivity withStudents(ClassDetailActivity detail) {
        assertTrue(Backend.await(() -> row(detail.findViewById(R.id.student_grid), "Amy Chen") != null));
        return detail;
    }

    private static ClassDetailActivity loaded(ClassDetailActivity detail) {
        // An empty start date means the class has not loaded yet.
        assertTrue(Backend.await(() -> !text(detail, R.id.start_date_content).isEmpty()));
        return detail;
    }

    private static void assertButtons(Activity detail, int edit, int assign, int close, boolean chat) {
        assertEquals(edit, detail.findViewById(R.id.edit).getVisibility());
        assertEquals(assign, detail.findViewById(R.id.assign).getVisibility());
        assertEquals(close, detail.findViewById(R.id.delete).getVisibility());
        assertEquals(chat, detail.findViewById(R.id.chat_layout).isShown());
        // Without chat, the permission message must be shown; with chat, it must not be.
        assertEquals(!chat, "You do not have permission for this.".equals(text(detail, R.id.class_chat_message))
                && detail.findViewById(R.id.class_chat_message).isShown());
    }

    /** A class of super's, sent through ApiManager as CreateClassActivity does. */
    private static String createClass() {
        ChatRoomDetail course = new ChatRoomDetail();
        course.setRoomName("Detail " + System.nanoTime());
        course.setLoginId("super");
        course.setStartDate("2025/09/01");
        // Seven schedule entries, of which only index 5 has a time.
        course.setSchedulesJson("[\"\",\"\",\"\",\"\",\"\",\"10:00\",\"\"]");
        // Backend.createClass returns the new id; the assert requires it to be positive.
        int id = Backend.createClass(course);
        assertTrue(id > 0);
        return String.valueOf(id);
    }

    /** The chat messages the server sent back, as "profile_id message". */
    private static List<String> echoed() {
        List<String> out = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(MessageProvider.messageUri, new String[]{"chat_room_uid", "message"}, null, null, null)) {
            while (c.moveToNext()) {
                // Keeps the first five characters of chat_room_uid; a uid starting with P1001
                // gives "P1001 <message>".
                out.add(c.getString(0).substring(0, 5) + " " + c.getString(1));
            }
        }
        return out;
    }

    private static boolean shown(View v, int id) {
        boolean found = v.getId() == id && v.isShown();
        // The loop condition is false for views that are not ViewGroups, so leaves only test
        // themselves; any matching shown descendant sets found.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found |= shown(((ViewGroup) v).getChildAt(i), id);
        }
        return found;
    }
}
