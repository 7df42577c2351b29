/*
 * Drives the renewal screen of the main activity against the local backend. After a login, the
 * menu opens the class list. The test finds rows by their shown class name and checks which
 * classes appear. It then clicks one class and checks the renewal screen it starts and the row's
 * selection mark.
 */
package com.elsaza.leconnect.mobile.fragment;

import android.support.v7.widget.RecyclerView;

import com.elsaza.leconnect.mobile.Backend;
import com.elsaza.leconnect.mobile.R;
import com.elsaza.leconnect.mobile.activity.LeConnectMainActivity;
import com.elsaza.leconnect.mobile.activity.RenewalActivity;
import com.elsaza.leconnect.mobile.adapter.RenewalClassAdapter.RenewalClassViewHolder;
import com.elsaza.leconnect.mobile.model.ChatRoomDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** RenewalAlertFragment in LeConnectMainActivity lists open classes and opens one. */
@RunWith(RobolectricTestRunner.class)
public class RenewalAlertFragmentTest {
    private LeConnectMainActivity main;

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void listsOpenClassesAndOpensTheRenewalOfOne() {
        assertTrue(Backend.login("super", "secret3"));
        main = Robolectric.buildActivity(LeConnectMainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_renewal);
        // The list fills only after the backend answers, so the row is polled for instead of read
        // at once. The test fails unless await reports that the condition came true.
        assertTrue(Backend.await(() -> row("Piano Beginners") != null));
        // A class that is absent and a row that is not laid out both give null here.
        assertNull(row("Drums 2023"));

        row("Piano Beginners").classLayout.performClick();
        // The click must start the renewal screen for a result, with request code 2 and the class
        // as the serialized "course" extra.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        assertEquals(RenewalActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("1", ((ChatRoomDetail) started.intent.getSerializableExtra("course")).getRoomId());
        // The selection mark is set after the click has been handled, so it is polled for as well.
        assertTrue(Backend.await(() -> row("Piano Beginners").selectIcon.isSelected()));
    }

    /** The class's row as laid out in the list. */
    private RenewalClassViewHolder row(String name) {
        // Only children now laid out are searched, so a row scrolled off screen gives null just as
        // an absent one does.
        RecyclerView list = main.findViewById(R.id.renewal_class_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every child is cast to RenewalClassViewHolder; a holder of another type would throw
            // ClassCastException.
            RenewalClassViewHolder row = (RenewalClassViewHolder) list.getChildViewHolder(list.getChildAt(i));
            if (name.equals(row.classNameView.getText().toString())) {
                return row;
            }
        }
        return null;
    }
}
