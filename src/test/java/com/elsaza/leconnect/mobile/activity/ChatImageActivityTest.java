package com.elsaza.leconnect.mobile.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.elsaza.leconnect.mobile.Backend;
import com.elsaza.leconnect.mobile.LeConnectApplication;
import com.elsaza.leconnect.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.List;

import static com.elsaza.leconnect.mobile.Screens.alertText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A chat photo full screen, saved to a file that is added to the gallery. */
@RunWith(RobolectricTestRunner.class)
public class ChatImageActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // A phone's MediaProvider takes _data from an app that targets SDK 23; Robolectric's
        // FakeMediaProvider refuses it, so here the gallery only keeps what it is given.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            // Nothing is stored, so a query has nothing to return; the test only reads what the
            // resolver recorded.
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
            public String getType(Uri uri) { return null; }
            // Returning the given URI lets the insert look successful to the app.
            public Uri insert(Uri uri, ContentValues values) { return uri; }
            public int delete(Uri uri, String where, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
    }

    @Test
    public void showsThePhotoAndSavesItToTheGallery() {
        File file = saved("/images/profile-P1001.png");
        assertTrue(file + " is written", file.length() > 0);
        File next = saved("/images/profile-P1003.png");
        // Two saves must produce different files, and the check after it shows that the first file
        // still exists.
        assertNotEquals("a second save keeps the first", file, next);
        assertTrue(file.exists() && next.length() > 0);
    }

    /** Opens the photo full screen, waits until it shows and saves it; the gallery's new file. */
    private static File saved(String image) {
        Intent intent = new Intent(LeConnectApplication.getContext(), ChatImageActivity.class)
                .putExtra("image", System.getProperty("leconnect.api") + image);
        ChatImageActivity screen = Robolectric.buildActivity(ChatImageActivity.class, intent).setup().get();
        ImageView view = screen.findViewById(R.id.chat_image);
        // Comparing against default_icon tells the downloaded bitmap apart from the placeholder
        // the screen shows first.
        assertTrue("the photo replaces the placeholder", Backend.await(() -> view.getDrawable() != null
                && shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.default_icon));

        screen.findViewById(R.id.download).performClick();
        assertTrue(Backend.await(() -> screen.getString(R.string.image_download_success).equals(alertText())));
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(screen.getContentResolver()).getInsertStatements();
        // Takes the last insert, because an earlier save in the same test has already recorded
        // one.
        ShadowContentResolver.InsertStatement gallery = inserts.get(inserts.size() - 1);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getUri());
        // The saved file's path is the DATA value the app put into the gallery insert.
        return new File(gallery.getContentValues().getAsString(MediaStore.MediaColumns.DATA));
    }
}
