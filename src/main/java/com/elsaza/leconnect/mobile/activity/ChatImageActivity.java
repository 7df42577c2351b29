/*
 * Shows one chat image full-screen in a PinchImageView and lets the user save it to the device.
 * onCreate displays the URL from the "image" extra and asks for storage permission. The download
 * button loads the same URL into a Bitmap, writes it as a JPEG under the app's folder on external
 * storage, and inserts the file into MediaStore so it appears in the gallery. Success and failure
 * are reported through alerts that share one listener, which only dismisses them.
 */
package com.elsaza.leconnect.mobile.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.elsaza.leconnect.mobile.LeConnectApplication;
import com.elsaza.leconnect.mobile.R;
import com.elsaza.leconnect.mobile.log.DebugLog;
import com.elsaza.leconnect.mobile.util.DialogHelper;
import com.elsaza.leconnect.mobile.view.PinchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatImageActivity extends Activity {
    /**
     * Both storage permissions are requested together, under request code 1.
     */
    private static String[] requiredPermissions = new String[]{
        Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private PinchImageView imageView;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private TextView downloadButton, backButton;
    private String imageUrl;

    /**
     * Checks only WRITE_EXTERNAL_STORAGE; if it is missing, both permissions are requested. The
     * call returns without waiting for the user's answer.
     */
    public static void requestStoragePermission(Activity activity) {

        int result = ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (result != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    requiredPermissions, 1);
        }
    }

    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.download:
                    downloadImage();
                    break;
                case R.id.back:
                    finish();
                    break;
            }
        }
    };
    DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            DialogHelper.dismissAlert();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_image);
        imageView = (PinchImageView) findViewById(R.id.chat_image);
        downloadButton = (TextView) findViewById(R.id.download);
        backButton = (TextView) findViewById(R.id.back);
        imageUrl = getIntent().getStringExtra("image");


        downloadButton.setOnClickListener(buttonListener);

        backButton.setOnClickListener(buttonListener);


        // default_icon is shown while loading, when loading fails, and when the URL is empty.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnFail(R.drawable.default_icon)
                .showImageForEmptyUri(R.drawable.default_icon)
                .showImageOnLoading(R.drawable.default_icon)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        imageLoader.displayImage(imageUrl, imageView, options);
        DebugLog.info("ChatImageActivity", "mImageUrl =" + imageUrl + ", last=" +
                imageUrl.substring(imageUrl.lastIndexOf("/")));

        // The permission prompt appears when the screen opens, so the grant is usually decided
        // before the download button is pressed.
        requestStoragePermission(this);
    }

    /**
     * A null file means the storage directory could not be made, so an alert is shown and nothing
     * is written. Otherwise the bitmap is written as a quality-100 JPEG, registered in the
     * gallery, and a success alert is shown. FileNotFoundException and other IOExceptions show
     * different error alerts that end with the exception message.
     */
    private void saveBitmapToFile(Bitmap bmp) {
        File pictureFile = createImageFile();
        if (pictureFile == null) {
            Log.d("ChatImageActivity",
                    "Error creating media file, check storage permissions: ");
            DialogHelper.showAlert(ChatImageActivity.this, 1, getResources().getString(
                    R.string.image_download_error),
                    dialogListener);
            return;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();

            addImageToGallery(pictureFile.getPath());
            DialogHelper.showAlert(ChatImageActivity.this, 3, getResources().getString(
                    R.string.image_download_success),
                    dialogListener);
        } catch (FileNotFoundException e) {
            Log.d("ChatImageActivity", "File not found: " + e.getMessage());
            DialogHelper.showAlert(ChatImageActivity.this, 1, getResources().getString(
                    R.string.image_download_error1) + e.getMessage(),
                    dialogListener);
        } catch (IOException e) {
            Log.d("ChatImageActivity", "Error accessing file: " + e.getMessage());
            DialogHelper.showAlert(ChatImageActivity.this, 1, getResources().getString(
                    R.string.image_download_error2) + e.getMessage(),
                    dialogListener);
        }

    }

    /**
     * Builds the path external storage + /Android/data/<package>/Files, creating the directories
     * if needed, and returns null only when mkdirs fails. The file name is "MI_" followed by day,
     * month and year, an underscore, then hours, minutes, seconds and milliseconds, plus ".jpg".
     * Only the path is built here; the file itself is created when it is opened for writing.
     */
    private File createImageFile() {
        File mediaStorageDir = null;
        /**
         * file path
         */
        mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                + "/Android/data/"
                + getApplicationContext().getPackageName()
                + "/Files");

        DebugLog.info("ChatImageActivity", "file uri=" + mediaStorageDir.getAbsolutePath().toString());
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {

                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmssSSS").format(new Date());
        String imageName = "MI_" + timeStamp + ".jpg";
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + imageName);
        DebugLog.info("ChatImageActivity", "file uri=" + mediaFile.getAbsolutePath().toString());
        return mediaFile;
    }

    /**
     * Opens a progress dialog and loads imageUrl into a Bitmap. Completion, cancellation and
     * failure all close the dialog, and only completion saves the image.
     */
    void downloadImage() {

        DialogHelper.showProgress(this);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnFail(R.drawable.default_icon)
                .showImageForEmptyUri(R.drawable.default_icon)
                .showImageOnLoading(R.drawable.default_icon)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        imageLoader.loadImage(imageUrl, options,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        DebugLog.info("ChatImageActivity", "onLoadingCancelled");
                        DialogHelper.dismissProgress();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        DialogHelper.dismissProgress();
                        DebugLog.info("ChatImageActivity", "onLoadingComplete");
                        int strLength = imageUrl.lastIndexOf("/");
                        String fileName = imageUrl.substring(strLength) + ".jpg";
                        saveBitmapToFile(bitmap);

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        DebugLog.info("ChatImageActivity", "onLoadingFailed");
                        DialogHelper.dismissProgress();

                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        DebugLog.info("ChatImageActivity", "onLoadingStarted");
                    }
                });
    }

    /**
     * Inserts a row for the saved JPEG into MediaStore's external images table, giving its path,
     * MIME type and the current time as the date taken, so gallery apps can list it without a
     * media scan.
     */
    void addImageToGallery(String filePath) {

        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.DATE_TAKEN,
                System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA, filePath);

        LeConnectApplication.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
