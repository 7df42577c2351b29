/*
 * Drives the tutorial's ViewPager directly. After each page change it checks that only the
 * indicator at the page's index is selected, and that the cancel view is visible only on page 4,
 * the last. It then checks that clicking cancel finishes the activity.
 */
package com.elsaza.leconnect.mobile.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.elsaza.leconnect.mobile.Backend;
import com.elsaza.leconnect.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Five pages, the indicators follow the page, cancel only on the last page closes it. */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    /**
     * Ordered so the indicator at index i belongs to page i, which the loop's i == page check
     * relies on.
     */
    private static final int[] INDICATORS = {R.id.tutorial_1, R.id.tutorial_2, R.id.tutorial_3, R.id.tutorial_4, R.id.tutorial_5};

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void indicatorsFollowThePagesAndCancelClosesOnTheLast() {
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        View cancel = activity.findViewById(R.id.cancel);
        assertEquals(5, pager.getAdapter().getCount());

        // Pages 2 and 4 are revisited after the last page to show the indicators also follow when
        // going back. Passing false skips the smooth scroll so the change is immediate.
        for (int page : new int[]{0, 1, 2, 3, 4, 2, 4}) {
            pager.setCurrentItem(page, false);
            for (int i = 0; i < INDICATORS.length; i++) {
                assertEquals("page " + page + " indicator " + i, i == page, activity.findViewById(INDICATORS[i]).isSelected());
            }
            assertEquals("page " + page, page == 4 ? View.VISIBLE : View.GONE, cancel.getVisibility());
        }
        // Checked before the click, so it is the click that closes the screen and not an earlier
        // page change.
        assertFalse(activity.isFinishing());
        cancel.performClick();
        assertTrue(activity.isFinishing());
    }
}
