/*
 * Drives SignUpActivity under Robolectric against Backend. setUp builds a fresh form, pick opens a
 * field's list picker and chooses a position, fill types the five text fields, and click resets
 * ShadowDialog before tapping. One test walks the country, city and category pickers, registers a
 * unique login id and follows the success alert back to LoginActivity. It then submits the same id
 * again to see the server refuse it. The other test checks the validation alerts for missing
 * fields, spaces in the login id and a bad email.
 */
package com.elsaza.leconnect.mobile.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elsaza.leconnect.mobile.Backend;
import com.elsaza.leconnect.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.elsaza.leconnect.mobile.Screens.awaitAlert;
import static com.elsaza.leconnect.mobile.Screens.awaitAlertText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sign-up form, its pickers, its validation alerts and the /register round trip. */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    private SignUpActivity activity;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Built after Backend.start, so every test begins on a new form with its default country
        // and city.
        activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    private void fill(String name, String contact, String email, String company, String loginId) {
        field(R.id.name).setText(name);
        field(R.id.contact).setText(contact);
        field(R.id.email).setText(email);
        field(R.id.company).setText(company);
        field(R.id.login_id).setText(loginId);
    }

    private void click(int id) {
        ShadowDialog.reset();
        activity.findViewById(id).performClick();
    }

    /** Opens the picker behind the field and picks the entry at the position; returns the list. */
    private ListView pick(int field, int position) {
        click(field);
        ListView list = awaitAlert().getListView();
        // The item is clicked with a null view and the position doubling as the id; the click
        // writes the choice into the field.
        list.performItemClick(null, position, position);
        return list;
    }

    @Test
    public void signUpRegistersTheLoginIdAndLeadsBackToLogin() {
        // Before any pick, the country and city both read Singapore.
        assertEquals("Singapore", field(R.id.country).getText().toString());
        assertEquals("Singapore", field(R.id.city).getText().toString());
        // Changing the country also replaces the city.
        pick(R.id.country, 1);
        assertEquals("Taiwan", field(R.id.country).getText().toString());
        assertEquals("Taipei", field(R.id.city).getText().toString());
        ListView cities = pick(R.id.city, 2);
        // The city picker lists the chosen country's array, so its size matches taiwan_city_array.
        assertEquals(activity.getResources().getStringArray(R.array.taiwan_city_array).length, cities.getAdapter().getCount());
        assertEquals("Taichung", field(R.id.city).getText().toString());
        pick(R.id.category, 0);
        assertEquals(activity.getResources().getStringArray(R.array.category_array)[0], field(R.id.category).getText().toString());

        // nanoTime makes the login id new on every run, so the first registration cannot collide.
        String loginId = "signup" + System.nanoTime();
        fill("Nora Owner", "0912345678", "nora@studio.example", "Nora Music", loginId);
        click(R.id.apply);
        AlertDialog success = awaitAlert();
        // The success text is read from the dialog's own message view.
        assertEquals(activity.getString(R.string.sign_up_success), ((TextView) success.findViewById(android.R.id.message)).getText().toString());
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // LoginActivity is started with FLAG_ACTIVITY_CLEAR_TOP set in its flags.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());

        // The server kept the registration: the same login id is refused the second time.
        activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        fill("Nora Owner", "0912345678", "nora@studio.example", "Nora Music", loginId);
        click(R.id.apply);
        // The server's refusal reaches the alert as a code and a message joined by a colon.
        assertEquals("1004:login_id already in use: " + loginId, awaitAlertText());
    }

    @Test
    public void missingFieldsSpacesInTheLoginIdAndABadEmailAreRefused() {
        // Company is left empty while every other field is filled.
        fill("Nora Owner", "0912345678", "nora@studio.example", "", "nora" + System.nanoTime());
        click(R.id.apply);
        assertEquals(activity.getString(R.string.missing_filed), awaitAlertText());

        // A space inside the login id and a trailing space are both refused.
        fill("Nora Owner", "0912345678", "nora@studio.example", "Nora Music", "nora owner");
        click(R.id.apply);
        assertEquals(activity.getString(R.string.login_id_can_not_have_whit_space), awaitAlertText());
        field(R.id.login_id).setText("nora" + System.nanoTime() + " ");
        click(R.id.apply);
        assertEquals(activity.getString(R.string.login_id_can_not_have_whit_space), awaitAlertText());

        // An email without an at sign is refused with email_format_error.
        fill("Nora Owner", "0912345678", "nora-at-studio", "Nora Music", "nora" + System.nanoTime());
        click(R.id.apply);
        assertEquals(activity.getString(R.string.email_format_error), awaitAlertText());
        // None of the refusals starts another activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
