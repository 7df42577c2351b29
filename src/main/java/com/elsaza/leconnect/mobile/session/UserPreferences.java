/*
 * Keeps the signed-in user's session values in the application's private "user" SharedPreferences
 * file, through static methods only. saveUser writes the account fields and updateUserInfo
 * refreshes just image, email and name. clearUser removes the account keys and unread count but
 * keeps the chat room keys, which saveChatRoom and deleteChatRoom handle separately. Missing
 * values read back as null for account strings, empty text for chat room ids, and 0 for auth and
 * unread count.
 */
package com.elsaza.leconnect.mobile.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.elsaza.leconnect.mobile.LeConnectApplication;
import com.elsaza.leconnect.mobile.log.DebugLog;
import com.elsaza.leconnect.mobile.model.AccountInfo;

public class UserPreferences {

    public static void clearUser() {
        SharedPreferences.Editor editor = LeConnectApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        editor.remove("token");
        editor.remove("login_id");
        editor.remove("image_url");
        editor.remove("email");
        editor.remove("auth");
        editor.remove("name");
        editor.remove("unread_count");
        // commit writes synchronously, so the calling thread waits until all removals are stored
        // together; its boolean result is not checked.
        editor.commit();
    }
    public static void saveUnreadCount(int unreadCount) {
        SharedPreferences.Editor editor = LeConnectApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        editor.putInt("unread_count", unreadCount);
        editor.commit();
    }

    /**
     * Leaves unread_count and the chat room keys as they are.
     */
    public static void saveUser(AccountInfo user) {
        SharedPreferences.Editor editor = LeConnectApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        editor.putString("token", user.getToken());
        editor.putString("login_id", user.getLoginId());
        editor.putString("image_url", user.getImage());
        editor.putString("email", user.getEmail());
        editor.putString("name", user.getName());
        // auth is stored as a long; getAuth returns 0 when it was never saved or has been cleared.
        editor.putLong("auth", user.getAuth());
        editor.commit();
    }
    public static void saveChatRoom(String profileId, String classId) {
        DebugLog.info("UserPreferences", "saveChatRoom");
        SharedPreferences.Editor editor = LeConnectApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        editor.putString("class_id", classId );
        editor.putString("profile_id", profileId );
        editor.commit();
    }

    public static String getToken() {
        return LeConnectApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE).getString("token", null);
    }

    /**
     * Token, login_id and auth stay unchanged, so only the shown profile fields change.
     */
    public static void updateUserInfo(AccountInfo user) {
        SharedPreferences.Editor editor = LeConnectApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        editor.putString("image_url", user.getImage());
        editor.putString("email", user.getEmail());
        editor.putString("name", user.getName());
        editor.commit();
    }


    /**
     * MessageDao.getMessage uses this value to restrict messages to the current account. It is
     * null when no user is saved.
     */
    public static String getLoginId() {
        return LeConnectApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE).getString("login_id", null);
    }

    public static String getImageUrl() {
        return LeConnectApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE).getString("image_url", null);
    }
    public static String getName() {
        return LeConnectApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE).getString("name", null);
    }
    public static long getAuth() {
        return LeConnectApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE).getLong("auth", 0);
    }
    /**
     * Defaults to empty text rather than null, so callers get "" when no chat room is saved.
     */
    public static String getClassId() {
        DebugLog.info("UserPreferences", "getClassId" );
        return LeConnectApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE).getString("class_id", "");
    }
    public static String getProfileId() {
        DebugLog.info("UserPreferences", "getProfileId" );
        return LeConnectApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE).getString("profile_id", "");
    }

    /**
     * Removing only these two keys leaves the login session in place.
     */
    public static void deleteChatRoom() {
        DebugLog.info("UserPreferences", "deleteChatRoom");
        SharedPreferences.Editor editor = LeConnectApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        editor.remove("class_id");
        editor.remove("profile_id");

        editor.commit();
    }
    /**
     * Returns 0 if no count was ever saved or after clearUser has removed it.
     */
    public static int getUnreadCount() {

        return LeConnectApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE).getInt("unread_count", 0);
    }
}
