/*
 * Drives LoginActivity under Robolectric against Backend. A login with spaces around the id stores
 * the session in UserPreferences and starts the main screen. Empty fields and a wrong password
 * raise alerts, the links start sign-up and tutorial or send a forgot-password request, and a
 * session stored before the activity is created skips the form. The click helper resets
 * ShadowDialog first, so the only dialogs recorded after a click are ones that click raised.
 */
package com.elsaza.leconnect.mobile.activity;

import android.content.Intent;
import android.widget.EditText;

import com.elsaza.leconnect.mobile.Backend;
import com.elsaza.leconnect.mobile.R;
import com.elsaza.leconnect.mobile.session.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.elsaza.leconnect.mobile.Screens.awaitAlertText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in from the launcher, its refusals, its links and the already-logged-in shortcut. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Set by open or by the stored-login test; the helpers read its views.
     */
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    private void open() {
        // setup runs the full lifecycle, so the form is shown and no login is stored yet.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void type(String loginId, String password) {
        ((EditText) activity.findViewById(R.id.login_id)).setText(loginId);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
    }

    private void click(int id) {
        ShadowDialog.reset();
        activity.findViewById(id).performClick();
    }

    @Test
    public void loginSavesTheAccountAndOpensTheMainScreen() {
        open();
        // The login id is typed with spaces on both sides; the stored id below is the trimmed one.
        type(" instructor ", "secret1");
        click(R.id.login);
        // The login reply is asynchronous, and the activity finishes only once it arrives.
        Backend.await(() -> activity.isFinishing());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LeConnectMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("instructor", UserPreferences.getLoginId());
        // The instructor's login stores auth 1 and a non-empty token.
        assertEquals(1, UserPreferences.getAuth());
        assertTrue(UserPreferences.getToken().length() > 0);
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefusedWithAnAlert() {
        open();
        // Takes the refusal text from resources, so the assertions follow the app's string rather
        // than a copy.
        String missing = activity.getString(R.string.missing_filed);
        type("instructor", "");
        click(R.id.login);
        assertEquals(missing, awaitAlertText());
        type("", "secret1");
        click(R.id.login);
        assertEquals(missing, awaitAlertText());
        type("", "");
        // Forgot password with an empty login id raises the same missing-field alert as login.
        click(R.id.forgot_password);
        assertEquals(missing, awaitAlertText());

        type("instructor", "wrong");
        click(R.id.login);
        assertEquals("wrong login id or password", awaitAlertText());
        // A refused login starts nothing and leaves no login id stored.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(UserPreferences.getLoginId());
    }

    @Test
    public void linksOpenSignUpTutorialAndSendForgotPassword() {
        open();
        click(R.id.sign_up);
        assertEquals(SignUpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(R.id.tutorial);
        assertEquals(TutorialActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Forgot password needs only the login id; the password may stay empty.
        type("admin", "");
        click(R.id.forgot_password);
        assertEquals(activity.getString(R.string.forgot_password_sent), awaitAlertText());
        type("nobody-here", "");
        click(R.id.forgot_password);
        // The server's refusal reaches the alert with the unknown id appended.
        assertEquals("account not found: nobody-here", awaitAlertText());
    }

    @Test
    public void aStoredLoginGoesStraightToTheMainScreen() {
        assertTrue(Backend.login("admin", "secret2"));
        // Only create runs, not setup; the stored login alone makes the activity finish and start
        // the main screen during onCreate.
        activity = Robolectric.buildActivity(LoginActivity.class).create().get();

        assertTrue(activity.isFinishing());
        assertEquals(LeConnectMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
