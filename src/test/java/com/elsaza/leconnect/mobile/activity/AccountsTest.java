/*
 * Drives the account screens end to end against the backend, logged in as the admin before each
 * test. The admin test goes from the list to the type choice, fills the create form twice, then
 * returns to a refreshed list to delete. The instructor test makes its own account through
 * Backend, then updates it with a wrong and a right password. It also checks that the server alone
 * refuses a wrong current password, then logs in with the new password. Photos come from
 * pickPhoto's fake gallery answer or from Screens.takePhoto.
 */
package com.elsaza.leconnect.mobile.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.elsaza.leconnect.mobile.Backend;
import com.elsaza.leconnect.mobile.LeConnectApplication;
import com.elsaza.leconnect.mobile.R;
import com.elsaza.leconnect.mobile.api.ApiManager;
import com.elsaza.leconnect.mobile.model.AccountInfo;
import com.elsaza.leconnect.mobile.model.ErrorInfo;
import com.elsaza.leconnect.mobile.session.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static com.elsaza.leconnect.mobile.Screens.alertText;
import static com.elsaza.leconnect.mobile.Screens.find;
import static com.elsaza.leconnect.mobile.Screens.takePhoto;
import static com.elsaza.leconnect.mobile.Screens.withText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The account list, create, delete, update and the forms' checks, on accounts made here. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * nanoTime makes each test's login ids new, so tests against the same long-lived server never
     * collide with accounts from earlier tests.
     */
    private final String id = "acc" + System.nanoTime();

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Every test starts as the admin. The instructor test logs in again as its own account
        // after creating it.
        assertTrue(Backend.login("admin", "secret2"));
    }

    @Test
    public void adminCreatesAnInstructorWithAPhotoSeesItListedAndDeletesIt() throws Exception {
        LeConnectMainActivity main = Robolectric.buildActivity(LeConnectMainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_accounts);
        // The admin's own row appearing shows that the list has loaded.
        assertTrue(Backend.await(() -> find(main, withText("Alice Admin")) != null));
        shadowOf(main).clickMenuItem(R.id.action_add);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent create = shadowOf(main).getNextStartedActivity();
        assertEquals("instructor", 1, create.getIntExtra("type", -1));

        // The form is built from the intent that main started, since Robolectric does not launch
        // started activities by itself.
        CreateAccountActivity form = Robolectric.buildActivity(CreateAccountActivity.class, create).setup().get();
        pickPhoto(form);
        fill(form, id, id + "@lessons.example", "pw12345", "pw12345", "Tess " + id);
        form.findViewById(R.id.create_account).performClick();
        // Waits on the alert text because the create call answers asynchronously.
        assertTrue(Backend.await(() -> form.getString(R.string.add_success).equals(alertText())));
        AccountInfo created = account(id);
        assertEquals(1, created.getAuth());
        // A new account starts with status 0, which the assertion message calls online.
        assertEquals("online", 0, created.getStatus());
        // The image path must contain the server's account_image name, which shows that the photo
        // went with the account.
        assertTrue(created.getImage(), created.getImage().contains("/images/account_image-"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        fill(form, id + "b", id + "b@lessons.example", "pw12345", "pw12345", "Tess B");
        form.findViewById(R.id.create_account).performClick();
        assertTrue(Backend.await(() -> form.getString(R.string.add_success).equals(alertText())));
        // The second create, made after closing the success alert, must carry no image, which
        // shows the form dropped the photo picked for the first.
        assertEquals("the cleared form has no photo", "", account(id + "b").getImage());

        // Main gets a cancelled result from the create form, and the test then waits for the new
        // account to appear in its list.
        shadowOf(main).receiveResult(create, Activity.RESULT_CANCELED, null);
        assertTrue(Backend.await(() -> find(main, withText("Tess " + id)) != null));
        ((View) find(main, withText("Tess " + id)).getParent()).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both conditions must hold: the list has reloaded, shown by the admin row, and the
        // deleted row is gone.
        assertTrue(Backend.await(() -> find(main, withText("Alice Admin")) != null && find(main, withText("Tess " + id)) == null));
    }

    @Test
    public void anInstructorNeedsHisPasswordSavesDetailsThenAPhotoAndNewPasswordAndIsLoggedOut() throws Exception {
        // The account is made through the API while still the admin, and then login replaces the
        // stored user with it.
        assertTrue(Backend.createInstructor(id, "oldpass1", "Tess " + id));
        assertTrue(Backend.login(id, "oldpass1"));
        LeConnectMainActivity main = Robolectric.buildActivity(LeConnectMainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_accounts);
        assertTrue(Backend.await(() -> find(main, withText("Tess " + id)) != null));
        View row = (View) find(main, withText("Tess " + id)).getParent();
        // The row has a delete button, but it is not shown to an instructor.
        assertFalse("an instructor deletes no account", row.findViewById(R.id.delete).isShown());
        row.performClick();
        UpdateAccountActivity form = Robolectric.buildActivity(UpdateAccountActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        EditText email = form.findViewById(R.id.new_email);
        // The form fills itself from the server, so the test waits for the email to arrive before
        // editing.
        assertTrue(Backend.await(() -> email.getText().toString().equals(id + "@lessons.example")));

        email.setText(id + "@new.example");
        ((EditText) form.findViewById(R.id.name)).setText("Renamed " + id);
        ((SwitchCompat) form.findViewById(R.id.offline_switch)).setChecked(false);
        EditText old = form.findViewById(R.id.old_password);
        old.setText("wrongpass");
        // assertRefused reads the alert straight after the click without waiting, so this refusal
        // must show at once.
        assertRefused(form, R.id.update_account, R.string.incorrect_password);
        // Calls the API directly with a wrong current password, to check that the server refuses
        // it even when the form's check is skipped.
        AccountInfo bypass = new AccountInfo();
        bypass.setLoginId(id);
        bypass.setPassword("stolen1");
        bypass.setCurrentPassword("wrongpass");
        Object[] answer = new Object[1];
        ApiManager.getInstance().updateAccount(bypass, Backend.answerTo(ApiManager.UpdateAccountListener.class, answer));
        assertTrue("the server checks the current password too", Backend.await(() -> answer[0] instanceof ErrorInfo));
        old.setText("oldpass1");
        form.findViewById(R.id.update_account).performClick();
        // A save without a new password ends with the save alert, and the stored user name follows
        // the change.
        assertTrue(Backend.await(() -> form.getString(R.string.save).equals(alertText())));
        assertEquals("Renamed " + id, UserPreferences.getName());

        pickPhoto(form);
        ((EditText) form.findViewById(R.id.new_password)).setText("newpass2");
        ((EditText) form.findViewById(R.id.new_password_confirm)).setText("newpass2");
        // With a new password the answer is update_success. Closing that alert finishes the form,
        // opens login and clears the stored login id.
        form.findViewById(R.id.update_account).performClick();
        assertTrue(Backend.await(() -> form.getString(R.string.update_success).equals(alertText())));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Backend.await(form::isFinishing));
        assertEquals(LoginActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertNull(UserPreferences.getLoginId());

        // The old password no longer works and the new one does. The account read afterwards
        // carries the changes from both saves.
        assertFalse(Backend.login(id, "oldpass1"));
        assertTrue(Backend.login(id, "newpass2"));
        AccountInfo saved = account(id);
        assertEquals(id + "@new.example " + "Renamed " + id, saved.getEmail() + " " + saved.getName());
        // The offline switch was left unchecked before the first save, and the saved status is 1.
        assertEquals("offline", 1, saved.getStatus());
        assertTrue(saved.getImage(), saved.getImage().contains("/images/account_image-"));
    }

    @Test
    public void aPhotoTakenWhileTheFormIsRecreatedIsShown() throws Exception {
        ActivityController<UpdateAccountActivity> form = Robolectric.buildActivity(UpdateAccountActivity.class,
                new Intent().putExtra("account", new AccountInfo("admin", "Alice Admin", 2, true))).setup();
        ShadowActivity.IntentForResult shot = takePhoto(form.get(), form.get().findViewById(R.id.edit_account_image));

        // recreate destroys and rebuilds the activity from its saved state. The picture below only
        // appears if the form kept the photo's file across that.
        UpdateAccountActivity again = form.recreate().get();
        shadowOf(again).receiveResult(shot.intent, Activity.RESULT_OK, null);
        ImageView image = again.findViewById(R.id.account_image);
        // A width of 8 identifies the picture takePhoto wrote, rather than a default drawable.
        assertTrue(Backend.await(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 8));
    }

    @Test
    public void createFormRefusesAMissingFieldASpacedLoginIdABadEmailAndUnequalPasswords() {
        CreateAccountActivity form = Robolectric.buildActivity(CreateAccountActivity.class,
                new Intent(LeConnectApplication.getContext(), CreateAccountActivity.class).putExtra("type", 2)).setup().get();
        // Each fill breaks exactly one rule while the others hold, so each alert names that single
        // check.
        fill(form, id, id + "@lessons.example", "pw12345", "pw12345", "");
        assertRefused(form, R.id.create_account, R.string.missing_filed);
        fill(form, "tess " + id, id + "@lessons.example", "pw12345", "pw12345", "Tess");
        assertRefused(form, R.id.create_account, R.string.login_id_can_not_have_whit_space);
        fill(form, id, id + "@lessons", "pw12345", "pw12345", "Tess");
        assertRefused(form, R.id.create_account, R.string.email_format_error);
        fill(form, id, id + "@lessons.example", "pw12345", "pw1234", "Tess");
        assertRefused(form, R.id.create_account, R.string.nomatch_password);
    }

    /**
     * Reads the account fresh from the server, and fails the test unless an AccountInfo arrives
     * within ten seconds.
     */
    private static AccountInfo account(String loginId) {
        Object[] answer = new Object[1];
        ApiManager.getInstance().getAccount(loginId, Backend.answerTo(ApiManager.AccountListener.class, answer));
        assertTrue(Backend.await(() -> answer[0] instanceof AccountInfo));
        return (AccountInfo) answer[0];
    }

    private static void fill(Activity form, String... values) {
        // Values are taken in this field order; passing fewer than five throws
        // ArrayIndexOutOfBoundsException.
        int[] fields = {R.id.create_login_id, R.id.create_email, R.id.create_password, R.id.create_password_confirm, R.id.name};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) form.findViewById(fields[i])).setText(values[i]);
        }
    }

    private static void assertRefused(Activity form, int button, int message) {
        form.findViewById(button).performClick();
        // No wait here: the alert must already be showing when performClick returns.
        assertEquals(form.getString(message), alertText());
    }

    /** The gallery answers with a small picture, which the form shows once loaded. */
    private static void pickPhoto(Activity form) throws Exception {
        File file = new File(form.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // getMethod finds only public methods, so this depends on the form declaring
        // onActivityResult public. The gallery's answer is delivered without starting any
        // activity.
        form.getClass().getMethod("onActivityResult", int.class, int.class, Intent.class)
                .invoke(form, 1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ImageView image = form.findViewById(R.id.account_image);
        // Waits until the image no longer comes from the no_picture resource, meaning the picked
        // picture has loaded.
        assertTrue(Backend.await(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.no_picture));
    }
}
