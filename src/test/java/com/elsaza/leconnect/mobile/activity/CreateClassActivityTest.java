/*
 * Drives CreateClassActivity under Robolectric against the Backend test server. In the first test
 * an admin fills the form, and the new class is then looked up through ApiManager and opened in
 * ClassDetailActivity. In the second an existing class is edited from its detail screen, and the
 * detail then reloads. The third checks that incomplete forms and non-admin users are refused.
 * Every test logs in through Backend first, opens screens with Screens.open and polls with
 * Backend.await, because server replies land after the click that asked for them.
 */
package com.elsaza.leconnect.mobile.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elsaza.leconnect.mobile.Backend;
import com.elsaza.leconnect.mobile.R;
import com.elsaza.leconnect.mobile.api.ApiManager;
import com.elsaza.leconnect.mobile.model.ChatRoomDetail;
import com.elsaza.leconnect.mobile.model.ErrorInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.elsaza.leconnect.mobile.Screens.alert;
import static com.elsaza.leconnect.mobile.Screens.alertText;
import static com.elsaza.leconnect.mobile.Screens.open;
import static com.elsaza.leconnect.mobile.Screens.pickDate;
import static com.elsaza.leconnect.mobile.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating a class and editing one. */
@RunWith(RobolectricTestRunner.class)
public class CreateClassActivityTest {
    /**
     * The same alert text is expected for an empty form and for a form whose only day was
     * unticked.
     */
    private static final String MISSING = "Please fill in all required fields.";

    @Before
    public void setUp() throws Exception {
        // Runs before each test; every test here logs in through Backend afterwards, so the server
        // must be started first.
        Backend.start();
    }

    @Test
    public void createsClassFromTheForm() {
        Backend.login("admin", "secret2");
        CreateClassActivity form = open(CreateClassActivity.class, new Intent());
        // The instructor field fills only after the account list arrives from the server, so the
        // picker is opened only once it is non-empty.
        assertTrue("an instructor is preselected", Backend.await(() -> !text(form, R.id.which_instructor).isEmpty()));
        form.findViewById(R.id.which_instructor).performClick();
        ListView instructors = alert().getListView();
        // Matches the entry by its text rather than a fixed position, because the order comes from
        // the server; the click writes the chosen name into the field.
        for (int i = 0; i < instructors.getCount(); i++) {
            if ("Ian Instructor".equals(instructors.getItemAtPosition(i))) {
                instructors.performItemClick(null, i, i);
            }
        }
        assertEquals("Ian Instructor", text(form, R.id.which_instructor));
        // System.nanoTime keeps the name unique, so classes left on the server by earlier runs
        // never match the lookup below.
        String name = "Cello " + System.nanoTime();
        ((TextView) form.findViewById(R.id.input_class_name)).setText(name);
        form.findViewById(R.id.date).performClick();
        // The month argument is zero-based as in DatePickerDialog: 8 yields September, which the
        // form shows as 01/09/2025.
        pickDate(2025, 8, 1);
        assertEquals("01/09/2025", text(form, R.id.date));
        // Ticking a day opens a TimePickerDialog; pickTime must answer it before the next day is
        // ticked, because it always takes the latest dialog.
        form.findViewById(R.id.mon).performClick();
        pickTime(9, 5);
        form.findViewById(R.id.fri).performClick();
        pickTime(14, 30);
        assertEquals("09:05", text(form, R.id.mon_time));
        form.findViewById(R.id.create_class).performClick();
        assertTrue(Backend.await(() -> "Added successfully.".equals(alertText())));

        // The class is read back from the server list rather than from the form, so the stored
        // schedule is checked: days in week order, joined by a comma and a space.
        ChatRoomDetail listed = instructorClassNamed(name);
        assertEquals("Mon 09:05, Fri 14:30", listed.getTime());
        ClassDetailActivity detail = open(ClassDetailActivity.class, new Intent().putExtra("course", listed));
        // The detail screen fills the start date asynchronously from the listed course.
        assertTrue(Backend.await(() -> "01/09/2025".equals(text(detail, R.id.start_date_content))));
    }

    @Test
    public void editsClassOpenedFromItsDetail() {
        Backend.login("admin", "secret2");
        // createClass skips the form and stores a Friday class directly, so this test depends only
        // on editing.
        ClassDetailActivity detail = open(ClassDetailActivity.class, new Intent().putExtra("course", createClass()));
        assertTrue(Backend.await(() -> "Fri ".equals(text(detail, R.id.class_day_content))));
        detail.findViewById(R.id.edit).performClick();
        // The edit button starts the form for a result with type 2 in the intent; the same intent
        // is then used to build a fresh form.
        Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(2, edit.getIntExtra("type", 0));
        CreateClassActivity form = open(CreateClassActivity.class, edit);
        // The form prefills from the course extra: instructor, start date and Friday's time.
        assertEquals("Ian Instructor", text(form, R.id.which_instructor));
        assertEquals("01/09/2025", text(form, R.id.date));
        assertEquals("10:00", text(form, R.id.fri_time));
        // Waits until no ProgressDialog is showing, so the account load is done before any field
        // changes.
        assertTrue("accounts loaded", Backend.await(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing())));

        String name = text(form, R.id.input_class_name) + " edited";
        ((TextView) form.findViewById(R.id.input_class_name)).setText(name);
        form.findViewById(R.id.fri).performClick(); // drops Friday
        // Unticking a day hides its time as INVISIBLE, not GONE, so the row keeps its space.
        assertEquals(View.INVISIBLE, form.findViewById(R.id.fri_time).getVisibility());
        form.findViewById(R.id.sat).performClick();
        pickTime(11, 15);
        form.findViewById(R.id.create_class).performClick();
        assertTrue(Backend.await(() -> "Changes saved.".equals(alertText())));

        // Even a RESULT_CANCELED result makes the detail read the class again from the server, as
        // the wait below shows.
        shadowOf(detail).receiveResult(edit, Activity.RESULT_CANCELED, null); // back to the detail
        assertTrue("reloaded from the server", Backend.await(() -> name.equals(text(detail, R.id.class_title_content))
                && "Sat ".equals(text(detail, R.id.class_day_content))));
    }

    @Test
    public void refusesIncompleteClassesAndInstructors() {
        Backend.login("instructor", "secret1"); // auth 1 may not create classes
        CreateClassActivity instructor = open(CreateClassActivity.class, new Intent());
        // A user not allowed to create sees only the message, and the form layout is GONE.
        assertTrue(instructor.findViewById(R.id.create_class_message).isShown());
        assertEquals(View.GONE, instructor.findViewById(R.id.create_class_layout).getVisibility());

        Backend.login("admin", "secret2");
        CreateClassActivity form = open(CreateClassActivity.class, new Intent());
        assertTrue(Backend.await(() -> !text(form, R.id.which_instructor).isEmpty()));
        form.findViewById(R.id.create_class).performClick();
        // Refusing an empty form needs no server round trip, so the alert is read at once without
        // await.
        assertEquals("nothing filled in", MISSING, alertText());
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Closes the alert and waits until none remains, so the next check cannot read this one.
        assertTrue(Backend.await(() -> alert() == null));

        ((TextView) form.findViewById(R.id.input_class_name)).setText("No days");
        form.findViewById(R.id.date).performClick();
        pickDate(2025, 8, 1);
        form.findViewById(R.id.mon).performClick();
        pickTime(9, 0);
        form.findViewById(R.id.mon).performClick(); // taken back: no day left
        form.findViewById(R.id.create_class).performClick();
        assertEquals("no day with a time", MISSING, alertText());
    }

    // ------------------------------------------------------------------ helpers

    /** A class of Ian's on Fridays, sent through ApiManager as the form does. */
    private static ChatRoomDetail createClass() {
        // The start date uses slashes in year-month-day order, while the form and detail show
        // day/month/year.
        ChatRoomDetail course = new ChatRoomDetail();
        course.setRoomName("Edit " + System.nanoTime());
        course.setLoginId("instructor");
        course.setStartDate("2025/09/01");
        // Seven slots with Monday first; index 5 holds Friday's time and empty strings mark days
        // without a lesson.
        course.setSchedulesJson("[\"\",\"\",\"\",\"\",\"\",\"10:00\",\"\"]");
        // A positive id means the server stored the class; setting it on the course lets the
        // returned object identify that class.
        int id = Backend.createClass(course);
        assertTrue(id > 0);
        course.setRoomId(String.valueOf(id));
        return course;
    }

    /**
     * Asks the server for the instructor's classes and keeps those with exactly this name; onError
     * does nothing, so a failure shows up only as the await returning false.
     */
    private static ChatRoomDetail instructorClassNamed(String name) {
        List<ChatRoomDetail> found = new ArrayList<>();
        ApiManager.getInstance().getClassList("instructor", null, null, new ApiManager.ClassListListener() {
            public void onError(ErrorInfo error) {
            }

            public void onSuccess(ArrayList<ChatRoomDetail> list) {
                list.stream().filter(c -> name.equals(c.getRoomName())).forEach(found::add);
            }
        });
        assertTrue("listed for the instructor", Backend.await(() -> !found.isEmpty()));
        // With duplicates the first listed match is returned; the unique name makes one match the
        // rule.
        return found.get(0);
    }

    /**
     * Casts the newest dialog, which must be the TimePickerDialog a day click just opened; it
     * confirms the time and waits for the dialog to close before the caller goes on.
     */
    private static void pickTime(int hour, int minute) {
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> !d.isShowing());
    }
}
