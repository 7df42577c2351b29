/*
 * Runs LeConnectMainActivity under Robolectric for seeded users. It checks which fragment each
 * menu item puts in R.id.mainFragments, what each list shows, and which activities and request
 * codes the add action and row clicks start. It also checks that a chat started from a student
 * row, or from StudentDetailActivity's result, ends in the chat room list. Each test calls open
 * first, which logs in and then builds the activity, so main is set before any helper runs.
 * Helpers poll with Backend.await, because every list fills from asynchronous server replies.
 */
package com.elsaza.leconnect.mobile.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elsaza.leconnect.mobile.Backend;
import com.elsaza.leconnect.mobile.R;
import com.elsaza.leconnect.mobile.api.SocketManager;
import com.elsaza.leconnect.mobile.fragment.AccountListFragment;
import com.elsaza.leconnect.mobile.fragment.ChatRoomListFragment;
import com.elsaza.leconnect.mobile.fragment.ClassListFragment;
import com.elsaza.leconnect.mobile.fragment.RenewalAlertFragment;
import com.elsaza.leconnect.mobile.fragment.StudentListFragment;
import com.elsaza.leconnect.mobile.model.ChatRoomDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, its menu, its lists, action_add and the two ways into a chat room. */
@RunWith(RobolectricTestRunner.class)
public class LeConnectMainActivityTest {

    /**
     * Set by open and null until a test calls it; every helper below reads it.
     */
    private LeConnectMainActivity main;

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    private void open(String loginId, String password) {
        // Login comes first so the activity is built with a session already stored; a failed login
        // stops the test here.
        assertTrue(Backend.login(loginId, password));
        main = Robolectric.buildActivity(LeConnectMainActivity.class).setup().get();
    }

    private Fragment current() {
        // The fragment currently in the main container, or null when none is attached.
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFragments);
    }

    private <T extends Fragment> T await(Class<T> type) {
        // Waits until the container holds the requested type and its view exists; the await result
        // is ignored, so after a timeout the cast throws on a wrong type or returns null.
        Backend.await(() -> type.isInstance(current()) && current().getView() != null);
        return type.cast(current());
    }

    private <T extends Fragment> T show(int menuId, Class<T> type) {
        // Menu clicks swap the fragment through the fragment manager, so the helper waits for the
        // switch instead of reading the container at once.
        shadowOf(main).clickMenuItem(menuId);
        return await(type);
    }

    /** Each row of a list bound by its own adapter, so rows off screen count too. */
    private static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creates and binds a fresh holder for each position instead of reading laid-out
            // children; every call rebuilds all rows, and an empty adapter gives an empty list.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    private static List<String> texts(List<View> rows, int textId) {
        List<String> texts = new ArrayList<>();
        for (View row : rows) {
            // Each row must contain a TextView under textId, otherwise findViewById returns null
            // and this line throws.
            texts.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private List<String> list(Fragment fragment, int listId, int textId, String expected) {
        RecyclerView list = fragment.getView().findViewById(listId);
        // Polls until the expected entry appears, then reads the rows once more; if it never
        // appears the list is still returned, and the caller's assertions decide.
        Backend.await(() -> texts(rows(list), textId).contains(expected));
        return texts(rows(list), textId);
    }

    private List<String> chatRooms(String expected) {
        ListView list = await(ChatRoomListFragment.class).getView().findViewById(R.id.chat_room_list);
        List<String> names = new ArrayList<>();
        // names is cleared on every poll, so the returned list is the last snapshot read; getView
        // builds a row for each position, off screen too.
        Backend.await(() -> {
            names.clear();
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.profile_name)).getText().toString());
            }
            return names.contains(expected);
        });
        return names;
    }

    /**
     * A student row with its chat button on (an active, owned, available student): the first, or
     * the first with another name than the first, so the two chat tests see different rooms.
     */
    private View chatRow(boolean other) {
        StudentListFragment card = show(R.id.menu_student_card, StudentListFragment.class);
        RecyclerView list = card.getView().findViewById(R.id.student_list);
        Backend.await(() -> list.getAdapter().getItemCount() > 0);
        String first = null;
        for (View row : rows(list)) {
            // Only rows whose chat button is VISIBLE qualify.
            if (row.findViewById(R.id.chat).getVisibility() == View.VISIBLE) {
                if (!other) {
                    return row;
                }
                // With other set, the first qualifying name is remembered, rows with the same name
                // are skipped, and the next differing row is returned.
                if (first == null) {
                    first = name(row);
                } else if (!first.equals(name(row))) {
                    return row;
                }
            }
        }
        // Reached when no row qualifies, or with other set when all qualifying rows share one
        // name.
        throw new AssertionError("no student to chat with");
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.student_name)).getText().toString();
    }

    @Test
    public void classListShowsTheOwnClassesAndARowOpensItsDetail() {
        open("instructor", "secret1");
        // Waits for one of the instructor's classes, then requires a second and the absence of a
        // class that is not theirs.
        List<String> classes = list(await(ClassListFragment.class), R.id.list, R.id.class_name, "Piano Beginners");
        assertTrue(classes.toString(), classes.contains("Guitar Weekend"));
        assertFalse(classes.toString(), classes.contains("Violin Intermediate"));

        RecyclerView list = current().getView().findViewById(R.id.list);
        // rows() builds rows in adapter order, so the index in the text list is also the row's
        // position.
        rows(list).get(classes.indexOf("Guitar Weekend")).findViewById(R.id.class_layout).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ClassDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        // The detail is started for a result with request code 4 and the clicked course as a
        // Serializable extra.
        assertEquals(4, detail.requestCode);
        assertEquals("Guitar Weekend", ((ChatRoomDetail) detail.intent.getSerializableExtra("course")).getRoomName());
    }

    @Test
    public void menuShowsEachScreenAndOpensAboutAndTutorial() {
        // The super user reaches every menu screen; each show waits for its fragment before the
        // next click.
        open("super", "secret3");
        show(R.id.menu_chats, ChatRoomListFragment.class);
        StudentListFragment card = show(R.id.menu_student_card, StudentListFragment.class);
        RecyclerView students = card.getView().findViewById(R.id.student_list);
        assertTrue(Backend.await(() -> students.getAdapter().getItemCount() > 0));
        // Renewal lists the open classes only.
        List<String> renewal = list(show(R.id.menu_renewal, RenewalAlertFragment.class), R.id.renewal_class_list, R.id.renewal_class_name, "Vocal Coaching");
        assertFalse(renewal.toString(), renewal.contains("Drums 2023"));
        list(show(R.id.menu_accounts, AccountListFragment.class), R.id.list, R.id.account_name, "Alice Admin");
        show(R.id.menu_classes, ClassListFragment.class);

        // About and Tutorial are started as plain activities, not for a result.
        shadowOf(main).clickMenuItem(R.id.menu_about);
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.menu_tutorial);
        assertEquals(TutorialActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void renewalIsNotOfferedToAnAdmin() {
        open("admin", "secret2");
        RenewalAlertFragment renewal = show(R.id.menu_renewal, RenewalAlertFragment.class);
        TextView message = renewal.getView().findViewById(R.id.message);
        // An admin gets the no_auth message, and the renewal list stays empty.
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(main.getString(R.string.no_auth), message.getText().toString());
        assertEquals(0, ((RecyclerView) renewal.getView().findViewById(R.id.renewal_class_list)).getAdapter().getItemCount());
    }

    @Test
    public void addOpensCreateClassOrCreateAccountOfTheChosenType() {
        open("admin", "secret2");
        // The add action depends on the fragment shown; from the class list it starts
        // CreateClassActivity with request code 6.
        await(ClassListFragment.class);
        shadowOf(main).clickMenuItem(R.id.action_add);
        ShadowActivity.IntentForResult create = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CreateClassActivity.class.getName(), create.intent.getComponent().getClassName());
        assertEquals(6, create.requestCode);

        show(R.id.menu_accounts, AccountListFragment.class);
        // Clears recorded dialogs so getLatestDialog returns the two-entry chooser that the add
        // action opens on the account list.
        ShadowDialog.reset();
        shadowOf(main).clickMenuItem(R.id.action_add);
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, types.getListView().getAdapter().getCount());
        // Choosing position 1 starts CreateAccountActivity with type 2 and request code 7.
        types.getListView().performItemClick(null, 1, 1);
        create = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CreateAccountActivity.class.getName(), create.intent.getComponent().getClassName());
        assertEquals(2, create.intent.getIntExtra("type", -1));
        assertEquals(7, create.requestCode);
    }

    @Test
    public void chatFromAStudentRowShowsItsRoom() {
        open("instructor", "secret1");
        // Waits for SocketManager to connect before the chat button is clicked.
        assertTrue("socket", Backend.await(() -> SocketManager.getInstance().isConnected()));
        View row = chatRow(false);
        row.findViewById(R.id.chat).performClick();
        // The room's name comes back from the server's chatroomInfo answer.
        List<String> rooms = chatRooms(name(row));
        assertTrue(rooms.toString(), rooms.contains(name(row)));
    }

    @Test
    public void chatFromTheStudentDetailResultShowsItsRoom() {
        open("instructor", "secret1");
        // chatRow(true) picks a different student from the other chat test, by the helper's rule.
        View row = chatRow(true);
        row.findViewById(R.id.student_layout).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // A row click starts the student detail for a result with request code 3.
        assertEquals(3, request.requestCode);

        // Back from the detail without a chat: the student card stays.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        await(StudentListFragment.class);

        // The detail is built from the same intent; its chat button finishes it with a result,
        // which is handed back to main as if the detail had returned.
        Activity detail = Robolectric.buildActivity(StudentDetailActivity.class, request.intent).setup().get();
        detail.findViewById(R.id.chat).performClick();
        assertTrue(detail.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        List<String> rooms = chatRooms(name(row));
        assertTrue(rooms.toString(), rooms.contains(name(row)));
    }
}
