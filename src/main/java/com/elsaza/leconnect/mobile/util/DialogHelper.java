package com.elsaza.leconnect.mobile.util;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.util.Calendar;

/**
 * Keeps one alert and one progress dialog at a time. Showing a new one closes the previous one.
 */
public class DialogHelper {
    private static AlertDialog alertDialog;
    private static ProgressDialog progressDialog;

    /**
     * Shows the message with one OK button. The type (0 message, 1 error, 3 success) is not shown;
     * every alert looks the same.
     */
    public static AlertDialog showAlert(Context context, int type, String message, DialogInterface.OnClickListener listener) {
        dismissAlert();
        alertDialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .create();
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Shows the message with a yes and a no button, each with its own label and listener.
     */
    public static AlertDialog showConfirm(Context context, int type, String message, String yes, DialogInterface.OnClickListener yesListener,
                                          String no, DialogInterface.OnClickListener noListener) {
        dismissAlert();
        alertDialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(yes, yesListener)
                .setNegativeButton(no, noListener)
                .create();
        alertDialog.show();
        return alertDialog;
    }

    public static void dismissAlert() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    public static void showProgress(Context context) {
        dismissProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.show();
    }

    public static void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Opens on the calendar's date.
     */
    public static void showDatePicker(Context context, Calendar calendar, DatePickerDialog.OnDateSetListener listener) {
        new DatePickerDialog(context, listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Opens on the calendar's time, in 24-hour form.
     */
    public static void showTimePicker(Context context, Calendar calendar, TimePickerDialog.OnTimeSetListener listener) {
        new TimePickerDialog(context, listener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }
}
