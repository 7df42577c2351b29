/*
 * Runs the app the way a launcher would, under Robolectric with the backend already started, and
 * writes its first screen to standard output. The launcher activity is resolved from the manifest
 * through PackageManager, so the test follows whatever activity the manifest names. print walks
 * the decor view tree recursively.
 */
package com.elsaza.leconnect.mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;

/**
 * The app's start (README): starts the backend replacement, launches the manifest's launcher
 * activity under Robolectric with LeConnectApplication, and prints the texts its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void start() throws Exception {
        Backend.start();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        assertNotNull("no launcher activity in the manifest", launcher);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, main).setup().get();
        // If the activity is still open, this returns after one idle. An activity that finished
        // itself keeps the loop going for the full ten seconds, and the printing goes on either
        // way.
        Backend.await(() -> !activity.isFinishing());
        System.out.println("== " + RuntimeEnvironment.getApplication().getClass().getSimpleName()
                + " started " + type.getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            // Empty fields print their hint in brackets, so input fields still show in the dump.
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
