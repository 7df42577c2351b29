// Stand-in for the Firebase SDK, which is not served: only what the app's fcm/ code uses.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Hands out a device token that the install keeps: a random UUID made on first use and stored in
 * the app's own SharedPreferences file "firebase_instance_id", so it survives restarts and goes
 * away with the app's data. The application is found through ActivityThread, so no caller has to
 * pass a Context; without one (a plain JVM) the token lasts only for the process.
 */
public class FirebaseInstanceId {

    private static final String PREFS_NAME = "firebase_instance_id";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * Returns the stored token, creating and storing it the first time.
     */
    public synchronized String getToken() {
        if (token != null) {
            return token;
        }
        // The token is a random UUID made and kept on the device. Firebase's getToken() instead
        // returns a token that its server issues, and gives null until one is ready.
        Context context = currentApplication();
        if (context == null) {
            token = UUID.randomUUID().toString();
            return token;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_TOKEN, null);
        if (stored == null) {
            stored = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, stored).commit();
        }
        token = stored;
        return token;
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception | LinkageError e) {
            return null;
        }
    }
}
