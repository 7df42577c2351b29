/*
 * Drives the screen that assigns students to class 1, using a running backend and a signed-in
 * instructor. The new-student path is a two-step form: the first click on add_student verifies a
 * name and email, and the reply fills in the mobile and date of birth. The second click, after a
 * join date is picked, assigns the student. The transfer path picks rows from a pool list and
 * places them with a single click. Each outcome is checked twice: once on screen through the alert
 * text, and once by reading class 1's active students back through ApiManager.
 */
package com.elsaza.leconnect.mobile.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.elsaza.leconnect.mobile.Backend;
import com.elsaza.leconnect.mobile.R;
import com.elsaza.leconnect.mobile.api.ApiManager;
import com.elsaza.leconnect.mobile.model.ChatRoomDetail;
import com.elsaza.leconnect.mobile.model.ErrorInfo;
import com.elsaza.leconnect.mobile.model.UserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.elsaza.leconnect.mobile.Screens.alert;
import static com.elsaza.leconnect.mobile.Screens.alertText;
import static com.elsaza.leconnect.mobile.Screens.open;
import static com.elsaza.leconnect.mobile.Screens.pickDate;
import static com.elsaza.leconnect.mobile.Screens.row;
import static com.elsaza.leconnect.mobile.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding students to class 1. */
@RunWith(RobolectricTestRunner.class)
public class AddStudentActivityTest {
    /**
     * Exact alert texts the screen must show; the tests compare them with alertText() rather than
     * checking only that some alert appeared.
     */
    private static final String MISSING = "Please fill in all required fields.";
    private static final String ASSIGNED = "Student assigned to the class.";

    @Before
    public void setUp() throws Exception {
        // Runs before every test; each test then logs in itself, so the account is chosen per
        // test.
        Backend.start();
    }

    @Test
    public void verifiesAndAddsStudentAssignedFromClassDetail() {
        Backend.login("instructor", "secret1");
        ClassDetailActivity detail = open(ClassDetailActivity.class, classOne());
        // Waits until the grid lists Amy Chen, so the detail screen has loaded its class before
        // assign is clicked.
        assertTrue(Backend.await(() -> shows(detail.findViewById(R.id.student_grid), "Amy Chen")));
        detail.findViewById(R.id.assign).performClick();
        // Opens the form with the very intent the detail screen started for a result, so the form
        // gets the same extras it would get in the app.
        AddStudentActivity form = open(AddStudentActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent);

        type(form, R.id.student_name, "Ivy Sun");
        type(form, R.id.customer_mail, "tina.sun@example.com");
        // First click verifies the name and email with the server; the button label is still
        // Verify at this point.
        form.findViewById(R.id.add_student).performClick();
        // The mobile field only becomes visible once verification succeeds, so its visibility is
        // the signal that the server answered.
        assertTrue("verified", Backend.await(() -> form.findViewById(R.id.customer_mobile).isShown()));
        assertEquals("0912000009", text(form, R.id.customer_mobile));
        assertEquals("25/05/2013", text(form, R.id.customer_dob));
        assertEquals("Add", text(form, R.id.add_student));
        form.findViewById(R.id.join_date).performClick();
        pickDate(2025, 8, 15);
        // Second click on the same button now adds, because verification switched its label to Add
        // and a join date is set.
        form.findViewById(R.id.add_student).performClick();
        assertTrue(Backend.await(() -> ASSIGNED.equals(alertText())));
        ok();
        // After the confirmation is closed, the form resets: the label goes back to Verify and the
        // mobile field is GONE again.
        assertEquals("the form is ready for the next student", "Verify", text(form, R.id.add_student));
        assertEquals(View.GONE, form.findViewById(R.id.customer_mobile).getVisibility());

        // Checked through the API rather than the screen, so the assignment is confirmed as stored
        // on the server.
        assertTrue("active in class 1", activeInClassOne().contains("P1009"));
    }

    @Test
    public void placesStudentsFromTheTransferPool() {
        Backend.login("instructor", "secret1");
        AddStudentActivity form = open(AddStudentActivity.class, classOne());
        View list = form.findViewById(R.id.transfer_student_list);
        assertTrue("the pool lists rows 5 and 7",
                Backend.await(() -> shows(list, "Emma Lin") && shows(list, "Grace Liu")));
        // Both rows are clicked before the single placement, so one request must carry both chosen
        // students.
        row(list, "Emma Lin").performClick();
        row(list, "Grace Liu").performClick();
        form.findViewById(R.id.transfer_join_date).performClick();
        pickDate(2025, 8, 15);
        form.findViewById(R.id.add_transfer_student).performClick();
        assertTrue(Backend.await(() -> ASSIGNED.equals(alertText())));
        ok();
        // The pool list must refresh after placement; the rows disappear rather than merely being
        // deselected.
        assertTrue("they left the pool", Backend.await(() -> !shows(list, "Emma Lin") && !shows(list, "Grace Liu")));

        assertTrue("active in class 1", activeInClassOne().containsAll(List.of("P1005", "P1007")));
    }

    @Test
    public void refusesIncompleteFormsAndUnknownStudents() {
        Backend.login("instructor", "secret1");
        AddStudentActivity form = open(AddStudentActivity.class, classOne());
        form.findViewById(R.id.add_student).performClick();
        assertEquals("verify without name and email", MISSING, alertText());
        ok();

        type(form, R.id.student_name, "Nobody Known");
        type(form, R.id.customer_mail, "nobody@example.com");
        form.findViewById(R.id.add_student).performClick();
        assertTrue("the server's answer is shown",
                Backend.await(() -> "no student with this name and email".equals(alertText())));
        ok();

        type(form, R.id.student_name, "Amy Chen");
        type(form, R.id.customer_mail, "linda.chen@example.com");
        form.findViewById(R.id.add_student).performClick();
        assertTrue(Backend.await(() -> form.findViewById(R.id.customer_mobile).isShown()));
        // Clearing the mobile after verification makes it count as missing, just like the join
        // date that was never picked.
        type(form, R.id.customer_mobile, "");
        form.findViewById(R.id.add_student).performClick();
        assertEquals("add without mobile and join date", MISSING, alertText());
        ok();

        // The transfer button applies the same required-field rule: with no row chosen and no
        // date, it shows MISSING.
        form.findViewById(R.id.add_transfer_student).performClick();
        assertEquals("place with no student chosen and no date", MISSING, alertText());
    }

    // ------------------------------------------------------------------ helpers

    private static Intent classOne() {
        // Both screens read the class from the "course" extra; this ChatRoomDetail carries id "1".
        return new Intent().putExtra("course", new ChatRoomDetail("1", "Piano Beginners", "Mon 18:00, Wed 18:00", false));
    }

    /** The profile ids of class 1's active students, as ClassDetailActivity loads them. */
    private static List<String> activeInClassOne() {
        List<String> out = new ArrayList<>();
        // A one-element array so the listener's anonymous class can set the flag; await polls it
        // until either callback has run.
        boolean[] done = {false};
        ApiManager.getInstance().getStudentList("1", "2", null, null, null, new ApiManager.StudentListListener() {
            public void onError(ErrorInfo error) {
                // On error the list stays empty, so the caller's contains check fails rather than
                // the wait hanging.
                done[0] = true;
            }

            public void onSuccess(ArrayList<UserProfile> list) {
                list.forEach(p -> out.add(p.getProfileId())); // profile_id
                done[0] = true;
            }
        });
        assertTrue(Backend.await(() -> done[0]));
        return out;
    }

    private static void type(Activity form, int id, String value) {
        ((TextView) form.findViewById(id)).setText(value);
    }

    private static void ok() {
        AlertDialog d = alert();
        // Clicks OK and then waits until the dialog has really closed, so the next alertText()
        // cannot read this stale alert.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Backend.await(() -> !d.isShowing()));
    }

    private static boolean shows(View list, String text) {
        // row returns null when no row shows the text, so this is a presence test for a list row.
        return row(list, text) != null;
    }
}
