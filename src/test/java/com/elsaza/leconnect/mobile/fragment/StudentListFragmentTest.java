/*
 * Drives the student card of the main activity under Robolectric against the local backend. Each
 * test logs in as instructor, admin or super, opens the card from the menu and waits for the class
 * spinner to fill. It then searches, filters, exports, transfers, deletes or opens a chat on rows.
 * Rows are found by binding every adapter position into a fresh holder, so rows off screen count
 * too. openCard logs in before the activity is built, and addStudentToClass2 calls the API
 * directly after a login has been made.
 */
package com.elsaza.leconnect.mobile.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.elsaza.leconnect.mobile.Backend;
import com.elsaza.leconnect.mobile.R;
import com.elsaza.leconnect.mobile.activity.ChatActivity;
import com.elsaza.leconnect.mobile.activity.LeConnectMainActivity;
import com.elsaza.leconnect.mobile.adapter.StudentListAdapter.StudentViewHolder;
import com.elsaza.leconnect.mobile.api.ApiManager;
import com.elsaza.leconnect.mobile.model.ErrorInfo;
import com.elsaza.leconnect.mobile.model.UserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.zip.ZipFile;

import static com.elsaza.leconnect.mobile.Screens.confirm;
import static com.elsaza.leconnect.mobile.Screens.newestShowingAlertText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The student card (StudentListFragment in LeConnectMainActivity) and its filter rules. */
@RunWith(RobolectricTestRunner.class)
public class StudentListFragmentTest {
    private LeConnectMainActivity main;

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void listsAndSearchesStudents() {
        openCard("admin", "secret2");
        // For admin the stored email is shown unmasked, and it need not match the student's name.
        assertEquals("linda.chen@example.com", row("Amy Chen").emailText.getText().toString());
        // Admin gets the export bar; the instructor test below expects it to be gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.student_bottom).getVisibility());

        search("chloe");
        assertNotNull(row("Chloe Wang"));
        assertNull(row("Amy Chen"));

        search("no-such-student");
        // A search with no match shows an alert instead of an empty list. The newest alert text is
        // polled because it appears only after the backend answers.
        assertTrue(Backend.await(() -> "No student matches your search.".equals(newestShowingAlertText())));
    }

    @Test
    public void filtersBecomeTheQuery() {
        assertTrue(Backend.login("admin", "secret2"));
        // The student is added to class 2 through the API, and the confirm text names Guitar
        // Weekend for that class. The student is then marked Transfer, so that a transfer row
        // exists for the filter checks below.
        addStudentToClass2("Tess Waiting");
        openCard("admin", "secret2");
        confirm(row("Tess Waiting").transferButton, "Are you sure to transfer Tess Waiting in Guitar Weekend?");
        assertTrue(Backend.await(() -> "Transfer".equals(row("Tess Waiting").statusText.getText().toString())));
        Spinner status = main.findViewById(R.id.status_spinner);
        Spinner source = main.findViewById(R.id.app_spinner);

        // "All" entries send no class, status or source: inactive, web and transfer rows all come.
        search("");
        // With every filter on All, an empty search brings back rows of every status and source.
        assertNotNull(row("Chloe Wang"));
        assertNotNull(row("Ben Lee"));
        assertNotNull(row("Tess Waiting"));

        // A class picks status Active; source App is come_from 1.
        select(main.findViewById(R.id.class_spinner), "Piano Beginners");
        // Picking a class sets the status spinner to Active without the test touching it.
        assertEquals("Active", status.getSelectedItem());
        select(source, "App");
        search("");
        // Only Amy Chen passes class, Active status and App source together; the other three each
        // fail at least one of these filters.
        assertNotNull(row("Amy Chen"));
        assertNull(row("Ben Lee"));
        assertNull(row("Chloe Wang"));
        assertNull(row("Daniel Wu"));

        // Status Transfer searches every class, even when Search comes before the class spinner follows.
        select(source, "All");
        // Position 0 is the Transfer status here. setSelection alone would tell the listener only
        // on a later layout pass, so the listener is called by hand. Search is then clicked before
        // the looper runs, which means the class spinner's follow-up has not happened yet.
        status.setSelection(0);
        status.getOnItemSelectedListener().onItemSelected(status, null, 0, 0);
        main.findViewById(R.id.student_search).performClick();
        // Tess Waiting is found even though the class spinner may still name a class, and Amy
        // Chen, who is not in transfer, is left out.
        assertTrue(Backend.await(() -> row("Tess Waiting") != null));
        assertNull(row("Amy Chen"));
    }

    @Test
    public void exportsAndSharesTheFilteredList() throws Exception {
        openCard("admin", "secret2");
        search("chloe");
        main.findViewById(R.id.share).performClick();
        // Without the storage permission it is asked for, and nothing is exported.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // One started activity is dropped here, so that the check below sees only what came after
        // the permission request.
        shadowOf(main).getNextStartedActivity();
        assertNull(shadowOf(main).peekNextStartedActivity());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        main.findViewById(R.id.share).performClick();
        // The export runs after the click returns, so the chooser is polled for.
        assertTrue(Backend.await(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/x-excel", send.getType());
        String path = send.getParcelableExtra(Intent.EXTRA_STREAM).toString().substring("file://".length());
        // An xlsx file is a zip archive whose text cells sit in xl/sharedStrings.xml, so the names
        // are looked for there.
        try (ZipFile xlsx = new ZipFile(path)) {
            String cells = new String(xlsx.getInputStream(xlsx.getEntry("xl/sharedStrings.xml")).readAllBytes(),
                    StandardCharsets.UTF_8);
            assertTrue(cells.contains("Chloe Wang"));
            // Amy Chen is absent because the export follows the "chloe" search, not the whole
            // list.
            assertFalse(cells.contains("Amy Chen"));
        }
    }

    @Test
    public void transfersAndCancelsTransfer() {
        openCard("super", "secret3");
        // The confirm text names the class the row belongs to, here Drums 2023 for Henry Zhao.
        confirm(row("Henry Zhao").transferButton, "Are you sure to transfer Henry Zhao in Drums 2023?");
        assertTrue(Backend.await(() -> "Transfer".equals(row("Henry Zhao").statusText.getText().toString())));

        // While a transfer is pending, the plain delete button is hidden. deleteInnerButton
        // cancels the transfer instead, which returns the status to Active.
        assertEquals(View.GONE, row("Henry Zhao").deleteButton.getVisibility());
        confirm(row("Henry Zhao").deleteInnerButton, "Are you sure to delete transfer Henry Zhao?");
        assertTrue(Backend.await(() -> "Active".equals(row("Henry Zhao").statusText.getText().toString())));
    }

    @Test
    public void removesStudentFromClass() {
        assertTrue(Backend.login("instructor", "secret1"));
        addStudentToClass2("Rita Remove");
        openCard("instructor", "secret1");
        confirm(row("Rita Remove").deleteButton, "Are you sure to delete Rita Remove in Guitar Weekend?");
        // The row vanishing shows that the removal reached the backend and that the list was
        // reloaded.
        assertTrue(Backend.await(() -> row("Rita Remove") == null));
    }

    @Test
    public void chatDetailAndMaskingForAuthOne() {
        openCard("instructor", "secret1");
        // Auth 1 sees email and mobile as a dash, and no export.
        assertEquals("-", row("Amy Chen").emailText.getText().toString());
        assertEquals("-", row("Amy Chen").mobileText.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.student_bottom).getVisibility());

        // No room yet: it is made and the chat rooms are shown.
        row("Amy Chen").chatButton.performClick();
        assertTrue(Backend.await(() -> current() instanceof ChatRoomListFragment));
        // In this case no activity is started; the room list fragment takes the card's place in
        // the container.
        assertNull(shadowOf(main).peekNextStartedActivity());

        // The room is there now, so the chat opens.
        reopenCard();
        row("Amy Chen").chatButton.performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened by the student's profile id, P1001 for Amy Chen.
        assertEquals("P1001", chat.getStringExtra("profileId"));

        reopenCard();
        row("Amy Chen").studentLayout.performClick();
        ShadowActivity.IntentForResult detail = shadowOf(main).getNextStartedActivityForResult();
        // Tapping the row itself starts the student detail for a result with request code 3,
        // carrying the UserProfile as the "student" extra.
        assertEquals(3, detail.requestCode);
        assertEquals("Amy Chen", ((UserProfile) detail.intent.getSerializableExtra("student")).getProfileName());
    }

    private void openCard(String login, String password) {
        assertTrue(Backend.login(login, password));
        main = Robolectric.buildActivity(LeConnectMainActivity.class).setup().get();
        reopenCard();
        // The class spinner is waited for, so that tests that pick a class find entries to pick.
        assertTrue(Backend.await(() -> ((Spinner) main.findViewById(R.id.class_spinner)).getCount() > 0));
    }

    private void reopenCard() {
        shadowOf(main).clickMenuItem(R.id.menu_student_card);
        // Both conditions must hold: the card fragment is current and its list has rows. A card
        // with no rows makes the await fail.
        assertTrue(Backend.await(() -> current() instanceof StudentListFragment && list().getAdapter().getItemCount() > 0));
    }

    private Fragment current() {
        // This is the fragment now held in the activity's mainFragments container.
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFragments);
    }

    private RecyclerView list() {
        return main.findViewById(R.id.student_list);
    }

    /** Binds each row of the card's adapter, as the list does on screen, and returns the named one. */
    private StudentViewHolder row(String name) {
        RecyclerView.Adapter adapter = list().getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a fresh holder of view type 0, so the holder returned is not one
            // of the list's children. Its views carry whatever bindViewHolder set on them, and
            // every call rebinds from the current adapter data.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list(), 0);
            adapter.bindViewHolder(holder, i);
            if (name.equals(((StudentViewHolder) holder).nameText.getText().toString())) {
                return (StudentViewHolder) holder;
            }
        }
        return null;
    }

    private void search(String text) {
        ((EditText) main.findViewById(R.id.student_card_searchview)).setText(text);
        main.findViewById(R.id.student_search).performClick();
        // The search is done when the latest dialog is not a progress dialog or has closed. The
        // await result is not checked here; callers check the rows that follow.
        Backend.await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                || !ShadowDialog.getLatestDialog().isShowing());
    }

    private void select(Spinner spinner, String entry) {
        // With no matching entry the selection stays as it was. With several matches the last one
        // wins, because the loop does not stop.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (entry.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        // The spinners tell their listeners on the next layout passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void addStudentToClass2(String name) {
        UserProfile student = new UserProfile();
        student.setProfileName(name);
        // System.nanoTime() gives each added student an email of its own, so repeated calls do not
        // share one. Dob, mobile and join date are empty strings, not null.
        student.setCustomerEmail(System.nanoTime() + "@example.com");
        student.setDob("");
        student.setCustomerMobile("");
        student.setJoinDate("");
        // A one-element array lets the anonymous listener set the flag, since a captured local
        // must be effectively final.
        final boolean[] added = {false};
        ApiManager.getInstance().insertStudentToClass("2", student, new ApiManager.InsertStudentListener() {
            // Errors are ignored, so a failed insert shows only as the await below failing.
            public void onError(ErrorInfo e) { }
            public void onSuccess(String profileId) { added[0] = true; }
        });
        assertTrue(Backend.await(() -> added[0]));
    }
}
