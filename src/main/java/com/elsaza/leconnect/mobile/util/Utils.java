/*
 * Converts dates between the server's year-first text and the screen's day-first text, counts
 * whole years since a server date, and holds small helpers for email checks, camera photo files
 * and error alerts. Every date method builds a new SimpleDateFormat on each call, so no formatter
 * state is shared between calls. Text that does not parse never throws out of these methods: it is
 * logged, then either handed back or turned into 0.
 */
package com.elsaza.leconnect.mobile.util;

import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Patterns;

import com.elsaza.leconnect.mobile.LeConnectApplication;
import com.elsaza.leconnect.mobile.log.DebugLog;
import com.elsaza.leconnect.mobile.model.ErrorInfo;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {
    /**
     * The server sends and takes dates year first with slashes, e.g. "2010/03/07"; "2010/3/7" is
     * read as well.
     */
    private static final String SERVER_DATE = "yyyy/MM/dd";
    /**
     * Dates are shown day first, e.g. "07/03/2010".
     */
    private static final String DISPLAY_DATE = "dd/MM/yyyy";

    /**
     * Turns a shown date back into the server format. Text that does not parse is returned as is.
     */
    public static String toServerDate(String displayDate) {
        // Parses with the day-first pattern and prints year-first, e.g. "07/03/2010" becomes
        // "2010/03/07".
        return reformat(displayDate, DISPLAY_DATE, SERVER_DATE);
    }

    /**
     * Turns a server date into the shown format. Text that does not parse is returned as is.
     */
    public static String formatDisplayDate(String serverDate) {
        // The reverse of toServerDate, e.g. "2010/3/7" becomes "07/03/2010" because printing
        // always pads to two digits.
        return reformat(serverDate, SERVER_DATE, DISPLAY_DATE);
    }

    /**
     * Both formatters use the default locale and time zone, so the Date between them keeps the
     * same calendar day.
     */
    private static String reformat(String date, String from, String to) {
        try {
            return new SimpleDateFormat(to).format(new SimpleDateFormat(from).parse(date));
        } catch (ParseException e) {
            DebugLog.info("Utils", "reformat: " + e.getMessage());
            // Failure is only logged, and the caller gets back exactly the text it passed in.
            return date;
        }
    }

    /**
     * Whole years from a server date until today, e.g. the age for a date of birth. Text that does
     * not parse gives 0.
     */
    public static int yearsSince(String serverDate) {
        try {
            Calendar from = Calendar.getInstance();
            from.setTime(new SimpleDateFormat(SERVER_DATE).parse(serverDate));
            Calendar now = Calendar.getInstance();
            // Worked case: born in month 3 on day 7, and today is 14 calendar years later in month
            // 3 on day 6. The years give 14, the months are equal and 6 < 7, so the result is 13.
            // From day 7 on, it stays 14.
            int years = now.get(Calendar.YEAR) - from.get(Calendar.YEAR);
            // One less until this year's anniversary is reached.
            if (now.get(Calendar.MONTH) < from.get(Calendar.MONTH)
                    || (now.get(Calendar.MONTH) == from.get(Calendar.MONTH)
                    && now.get(Calendar.DAY_OF_MONTH) < from.get(Calendar.DAY_OF_MONTH))) {
                years--;
            }
            return years;
        } catch (ParseException e) {
            DebugLog.info("Utils", "yearsSince: " + e.getMessage());
            return 0;
        }
    }

    public static boolean isValidEmail(String email) {
        // The whole string must match the platform pattern; text that only contains an address
        // somewhere inside it fails.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Creates a new empty JPEG file in the app's pictures folder, for the camera to write into.
     */
    public static File createImageFile() throws IOException {
        // The timestamp only makes the prefix readable. createTempFile adds its own unique part,
        // so two calls in the same second still get different files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // This folder belongs to the app on external storage and is removed with the app.
        File storageDir = LeConnectApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        DebugLog.info("Utils", "path =" + image.getAbsolutePath());
        return image;
    }

    /**
     * Lets the camera app write the photo to this content URI; before API 21, EXTRA_OUTPUT alone
     * grants it no right to.
     */
    public static void grantCameraOutput(Intent intent, Uri uri) {
        // The empty label does not matter. The clip data only carries the URI, so the grant flags
        // below apply to it.
        intent.setClipData(ClipData.newRawUri("", uri));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /**
     * Shows the error's message in an error alert whose button closes it.
     */
    public static void showError(ErrorInfo error, Context context) {
        // The button closes the alert through DialogHelper.dismissAlert, which acts on the alert
        // DialogHelper holds itself, not on the dialog passed to onClick.
        DialogHelper.showAlert(context, 1, error.getMessage(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogHelper.dismissAlert();
            }
        });
    }
}
