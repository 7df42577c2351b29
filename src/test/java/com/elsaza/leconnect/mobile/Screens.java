/*
 * Gathers the view and dialog lookups that the activity tests share. Views are found by walking
 * the decor view tree, and dialogs through ShadowDialog's record of dialogs. Every waiting helper
 * goes through Backend.await, so the main looper keeps running while it polls. Helpers built on
 * alert() look only at the latest dialog, so they expect the test to have just caused it.
 */
package com.elsaza.leconnect.mobile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the tests read from and do on the screens: views by text, alerts and pickers. */
public final class Screens {
    private Screens() {
    }

    /** Builds the activity with the intent and takes it to resumed. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the views and their
        // listeners exist on return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The text of the activity's view. */
    public static String text(Activity activity, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is not in the layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A view that is shown with exactly this text. */
    public static Predicate<View> withText(String text) {
        // Hidden views and non-text views never match, so a gone view with the same text is
        // skipped.
        return v -> v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString());
    }

    /** The first matching view of the activity's window, laid out on a tall screen so every row is there. */
    public static View find(Activity activity, Predicate<View> match) {
        View root = activity.getWindow().getDecorView();
        // Each call measures and lays out again, so rows added since the last search are in the
        // tree too.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 20000);
        return find(root, match);
    }

    private static View find(View view, Predicate<View> match) {
        // Searches depth first, checking children before the group itself, so the innermost match
        // wins over an enclosing view that also matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return match.test(view) ? view : null;
    }

    /** The row of the list that shows the text, or null. */
    public static View row(View list, String text) {
        // Only the list's direct children are tested, each by everything inside it, so the whole
        // row comes back rather than its text view.
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            if (has(((ViewGroup) list).getChildAt(i), text)) {
                return ((ViewGroup) list).getChildAt(i);
            }
        }
        return null;
    }

    private static boolean has(View v, String text) {
        // The whole subtree is always walked; found only records whether any shown text view holds
        // exactly the text.
        boolean found = v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found |= has(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }

    /** The latest dialog when it is an alert on screen, or null. */
    public static AlertDialog alert() {
        // The latest dialog stays recorded after it is dismissed, so isShowing is checked as well.
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    /** The message of alert(), or null. */
    public static String alertText() {
        TextView message = alert() == null ? null : alert().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Waits until the latest dialog is an alert on screen; alert(). */
    public static AlertDialog awaitAlert() {
        // A timeout is not reported; the return value is then null.
        Backend.await(() -> alert() != null);
        return alert();
    }

    /** Waits until the latest dialog is an alert on screen; its message, or null. */
    public static String awaitAlertText() {
        awaitAlert();
        return alertText();
    }

    /** The message of the newest alert still showing (a progress dialog may have come after it), or null. */
    public static String newestShowingAlertText() {
        // Walks the shown list from its end back to the start and returns the first alert still on
        // screen.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
            }
        }
        return null;
    }

    /** Clicks the button, checks that the alert asks the question and answers yes. */
    public static void confirm(View button, String question) {
        button.performClick();
        // The question is checked before answering. A missing alert gives null here and fails the
        // assertion rather than clicking something else.
        assertEquals(question, alertText());
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Installs a camera app, takes a photo from the screen's photo menu (its item 0) and writes a
     * small picture where the camera was asked to put it; the camera's request.
     */
    public static ShadowActivity.IntentForResult takePhoto(Activity activity, View menuButton) throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        menuButton.performClick();
        alert().getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        // The newest file in the pictures folder is taken as the one just made for this shot. An
        // empty folder makes photos[0] throw.
        File[] photos = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        File newest = photos[0];
        for (File photo : photos) {
            newest = photo.lastModified() > newest.lastModified() ? photo : newest;
        }
        try (FileOutputStream out = new FileOutputStream(newest)) {
            // An 8×8 PNG is enough for the screen to decode and show, and tests recognise it by
            // its width of 8.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return shot;
    }

    /** Picks the date in the date picker on screen and closes it. */
    public static void pickDate(int year, int month, int day) {
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate sets the picker without touching the screen. The month is zero-based, as in
        // DatePicker.
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the dialog is closed, so anything posted to the main looper by the click has
        // run before the test goes on.
        Backend.await(() -> !d.isShowing());
    }
}
