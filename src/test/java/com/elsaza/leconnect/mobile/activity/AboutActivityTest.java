/*
 * Opens About with no intent extras and checks its two texts and its back button.
 */
package com.elsaza.leconnect.mobile.activity;

import android.widget.TextView;

import com.elsaza.leconnect.mobile.Backend;
import com.elsaza.leconnect.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** About shows the app's version; its back button closes it. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Before
    public void setUp() throws Exception {
        // Needed even without server calls, because start also clears the app's static singletons
        // left over from earlier tests.
        Backend.start();
    }

    @Test
    public void showsTheVersionAndGoesBack() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0.8", ((TextView) activity.findViewById(R.id.version_code)).getText().toString());
        assertEquals("LeConnect", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());

        activity.findViewById(R.id.back).performClick();
        // isFinishing turns true as soon as finish is called, so this check needs no looper run.
        assertTrue(activity.isFinishing());
    }
}
