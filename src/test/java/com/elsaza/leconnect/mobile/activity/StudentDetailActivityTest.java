/*
 * Exercises the student detail screen against the local backend. Each test logs in through Backend
 * and looks a student up with find, which asks ApiManager for the student list and blocks until
 * the callback fires. It then launches the activity with that profile as the "student" extra,
 * clicks a button through confirm, and waits until the list shows the change. The profile is
 * always re-fetched and the activity rebuilt before checking a new state, because the screen is
 * bound only from the profile it was started with.
 */
package com.elsaza.leconnect.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elsaza.leconnect.mobile.Backend;
import com.elsaza.leconnect.mobile.LeConnectApplication;
import com.elsaza.leconnect.mobile.R;
import com.elsaza.leconnect.mobile.api.ApiManager;
import com.elsaza.leconnect.mobile.model.ErrorInfo;
import com.elsaza.leconnect.mobile.model.UserProfile;
import com.elsaza.leconnect.mobile.session.ChatRoomInfoDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static com.elsaza.leconnect.mobile.Screens.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** StudentDetailActivity: one student's data, transfer, cancel transfer, remove and chat. */
@RunWith(RobolectricTestRunner.class)
public class StudentDetailActivityTest {
    private StudentDetailActivity detail;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so it comes before any login or ApiManager call.
        Backend.start();
    }

    @Test
    public void transfersAndCancelsTransfer() {
        assertTrue(Backend.login("instructor", "secret1"));
        open(find("Daniel Wu"));
        assertEquals("Daniel Wu", text(R.id.student_name));
        // Only the prefix is checked, since the field carries more after the date.
        assertTrue(text(R.id.student_dob).startsWith("11/06/2010/"));
        assertEquals("-", text(R.id.student_email)); // auth 1
        assertEquals("Active", text(R.id.student_status));
        // This button is hidden while the student is Active; it becomes the cancel-transfer action
        // once the status is "1".
        assertEquals(View.GONE, detail.deleteInnerButton.getVisibility());
        confirm(detail.transferButton, "Are you sure to transfer Daniel Wu in Guitar Weekend?");
        // The confirmed transfer completes asynchronously, so the list is polled until the status
        // becomes "1", which the screen later shows as "Transfer".
        assertTrue(Backend.await(() -> "1".equals(find("Daniel Wu").getStatus())));

        // The activity is rebuilt from the re-fetched profile, because the old instance still
        // shows the Active state.
        open(find("Daniel Wu"));
        assertEquals("Transfer", text(R.id.student_status));
        assertEquals(View.INVISIBLE, detail.transferButton.getVisibility());
        confirm(detail.deleteInnerButton, "Are you sure to delete transfer Daniel Wu?");
        // Cancelling the transfer is expected to leave the status at "2".
        assertTrue(Backend.await(() -> "2".equals(find("Daniel Wu").getStatus())));
    }

    @Test
    public void removesStudentFromClass() {
        assertTrue(Backend.login("instructor2", "secret4"));
        open(find("Felix Huang"));
        confirm(detail.deleteButton, "Are you sure to delete Felix Huang in Violin Intermediate?");
        // find returns null once the name search yields an empty list, which is how the removal is
        // detected.
        assertTrue(Backend.await(() -> find("Felix Huang") == null));
    }

    @Test
    public void chatOpensTheRoomAndHandsItBack() {
        assertTrue(Backend.login("instructor", "secret1"));
        UserProfile amy = find("Amy Chen");
        open(amy);
        detail.chatButton.performClick();

        // A chat room is stored under the profile id, class id and login id joined into one key.
        assertTrue(new ChatRoomInfoDao(LeConnectApplication.getInstance())
                .getChatRoom("P1001" + amy.getClassId() + "instructor") != null);
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("P1001", chat.getStringExtra("profileId"));
        assertEquals("Amy Chen", chat.getStringExtra("profileName"));
        // Besides starting ChatActivity, the screen returns RESULT_OK with the student's classId
        // to its caller and finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(amy.getClassId(), shadowOf(detail).getResultIntent().getStringExtra("classId"));
        assertTrue(detail.isFinishing());
    }

    private void open(UserProfile student) {
        // setup() drives the activity through create, start and resume, so its views are bound
        // before the test reads them.
        detail = Robolectric.buildActivity(StudentDetailActivity.class,
                new Intent().putExtra("student", student)).setup().get();
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /** The student as the card lists it (GET /students), or null when not listed. */
    private static UserProfile find(String name) {
        final ArrayList<UserProfile> found = new ArrayList<>();
        // A one-slot array so the anonymous listener can flip the flag from inside its callback.
        final boolean[] done = {false};
        ApiManager.getInstance().getStudentList(null, null, null, name, null, new ApiManager.StudentListListener() {
            // An error never sets done, so the await below is not satisfied.
            public void onError(ErrorInfo e) { }
            public void onSuccess(ArrayList<UserProfile> students) {
                found.addAll(students);
                done[0] = true;
            }
        });
        assertTrue(Backend.await(() -> done[0]));
        // Only the first match of the name search is used.
        return found.isEmpty() ? null : found.get(0);
    }
}
