/*
 * Gives each data-access subclass a writable SQLite handle in the protected db field, taken from
 * the one shared DatabaseHelper as soon as the object is built.
 */
package com.elsaza.leconnect.mobile.session;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class BaseDao {

    protected SQLiteDatabase db;
    private Context context;
    private DatabaseHelper helper;

    public BaseDao(Context context) {
        this.context = context;
        helper = DatabaseHelper.getInstance(this.context);
        openDatabase();
    }

    public void openDatabase() {
        // Re-fetches the shared helper if it is null, so db always comes from the same singleton.
        if (helper == null) {
            helper = DatabaseHelper.getInstance(context);
        }
        this.db = helper.getWritableDatabase();
    }

}
