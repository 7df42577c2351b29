/*
 * Exercises RenewalActivity under Robolectric. openPiano logs in the instructor and opens class 1
 * the way the renewal list does, then waits for the template spinner and the student rows to load.
 * The tests then select students, fill the subject, message, price and date, send a notice or save
 * a template, and read the resulting alerts. A final test opens the activity with no class, with
 * only a type, and as an admin, and checks that only a message shows. Every send or save is
 * followed by Backend.await, because the server answers asynchronously.
 */
package com.elsaza.leconnect.mobile.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.elsaza.leconnect.mobile.Backend;
import com.elsaza.leconnect.mobile.R;
import com.elsaza.leconnect.mobile.model.ChatRoomDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.elsaza.leconnect.mobile.Screens.newestShowingAlertText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** RenewalActivity: templates, chosen students, sending, and its alerts and branches. */
@RunWith(RobolectricTestRunner.class)
public class RenewalActivityTest {
    /**
     * Rebuilt by each test or by openPiano; text and row read views from whichever instance is
     * current.
     */
    private RenewalActivity renewal;

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void sendsARenewalToTheChosenStudents() {
        openPiano();
        assertEquals("Piano Beginners", text(R.id.class_name));
        // A student without an email shows a dash; row returns null for a student who is not in
        // this class.
        assertEquals("-", ((TextView) row("Amy Chen").findViewById(R.id.student_email)).getText().toString());
        assertNotNull(row("Chloe Wang"));
        assertNull(row("Ben Lee"));

        // Tapping the select icon marks that student as a recipient.
        row("Amy Chen").findViewById(R.id.select_icon).performClick();
        // The date is left empty here and set through the picker instead.
        fill("June lessons", "Please renew", "1200", "");
        renewal.findViewById(R.id.class_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based: 7 shows as 08, giving 15/08/2025.
        picker.updateDate(2025, 7, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Backend.await(() -> "15/08/2025".equals(text(R.id.class_date))));
        renewal.findViewById(R.id.send_renewal).performClick();
        assertTrue(Backend.await(() -> "Renewal notice sent.".equals(newestShowingAlertText())));
        // A successful send clears the inputs, so both fields read empty afterwards.
        assertEquals("", text(R.id.subject));
        assertEquals("", text(R.id.class_date));
    }

    @Test
    public void savesATemplateAndListsIt() {
        openPiano();
        Spinner templates = renewal.findViewById(R.id.template_spinner);
        // Templates load from the server; the first is shown as chosen, and its subject and
        // message fill the inputs.
        assertEquals("Monthly renewal", templates.getItemAtPosition(0));
        assertTrue("the template shown as chosen is in the inputs", Backend.await(() -> "Monthly renewal".equals(text(R.id.subject))));
        assertTrue(text(R.id.renewal_message).startsWith("Dear parent, the next month"));

        // The nanoTime suffix keeps the subject unique, so the last spinner entry can only be this
        // save.
        String subject = "Term " + System.nanoTime();
        fill(subject, "A new term starts soon.", "", "");
        renewal.findViewById(R.id.save_template).performClick();
        assertTrue(Backend.await(() -> "Template saved.".equals(newestShowingAlertText())));
        assertEquals("", text(R.id.subject));
        // The saved template shows up as the last spinner entry once the list reloads.
        assertTrue(Backend.await(() -> subject.equals(templates.getItemAtPosition(templates.getCount() - 1))));
    }

    @Test
    public void alertsForAMissingStudentOrField() {
        openPiano();
        // Every field is filled but no student is chosen, which gives the student alert.
        fill("June lessons", "Please renew", "1200", "15/08/2025");
        renewal.findViewById(R.id.send_renewal).performClick();
        assertEquals("Please select at least one student.", newestShowingAlertText());

        row("Chloe Wang").findViewById(R.id.select_icon).performClick();
        // With a student chosen and the price left empty, sending gives the missing-field alert.
        fill("June lessons", "Please renew", "", "15/08/2025");
        renewal.findViewById(R.id.send_renewal).performClick();
        assertEquals("Please fill in all required fields.", newestShowingAlertText());

        // Saving a template with an empty message is refused with the same alert; price and date
        // are empty too.
        fill("June lessons", "", "", "");
        renewal.findViewById(R.id.save_template).performClick();
        assertEquals("Please fill in all required fields.", newestShowingAlertText());
    }

    @Test
    public void withoutAClassOrForAnAdminOnlyAMessageShows() {
        assertTrue(Backend.login("admin", "secret2"));
        // No extras at all shows the select-a-class message and hides the content.
        renewal = Robolectric.buildActivity(RenewalActivity.class).setup().get();
        assertEquals("Please select a class first.", text(R.id.message));
        assertEquals(View.GONE, renewal.findViewById(R.id.renewal_content).getVisibility());

        // A type extra without a course gives a different message.
        renewal = Robolectric.buildActivity(RenewalActivity.class, new Intent().putExtra("type", 1)).setup().get();
        assertEquals("Open a class to send a renewal notice to its students.", text(R.id.message));

        renewal = Robolectric.buildActivity(RenewalActivity.class, new Intent()
                .putExtra("course", new ChatRoomDetail("1", "Piano Beginners", "", false))).setup().get();
        // With a course but an admin login, only the permission message shows.
        assertEquals("You do not have permission for this.", text(R.id.message));
        assertEquals(View.VISIBLE, renewal.findViewById(R.id.message).getVisibility());
        assertEquals(View.GONE, renewal.findViewById(R.id.renewal_content).getVisibility());
    }

    /** Opens class 1's renewal for its instructor as RenewalAlertFragment's row does; waits for the lists. */
    private void openPiano() {
        assertTrue(Backend.login("instructor", "secret1"));
        // Carries the course and type 3, as the javadoc says the renewal list row does.
        Intent intent = new Intent().putExtra("course", new ChatRoomDetail("1", "Piano Beginners", "", false))
                .putExtra("type", 3);
        renewal = Robolectric.buildActivity(RenewalActivity.class, intent).setup().get();
        // Waits for both loads: the spinner has entries and the known student's row is laid out.
        assertTrue(Backend.await(() -> ((Spinner) renewal.findViewById(R.id.template_spinner)).getCount() > 0
                && row("Amy Chen") != null));
    }

    /**
     * Sets all four inputs in one call; an empty string clears a field.
     */
    private void fill(String subject, String message, String price, String date) {
        ((EditText) renewal.findViewById(R.id.subject)).setText(subject);
        ((EditText) renewal.findViewById(R.id.renewal_message)).setText(message);
        ((EditText) renewal.findViewById(R.id.class_price)).setText(price);
        ((EditText) renewal.findViewById(R.id.class_date)).setText(date);
    }

    private String text(int id) {
        return ((TextView) renewal.findViewById(id)).getText().toString();
    }

    /** The student's row as laid out in the list. */
    private View row(String name) {
        // Searches only the rows laid out as children, so a student whose row is off screen also
        // yields null.
        RecyclerView list = renewal.findViewById(R.id.renewal_student_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.student_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }
}
