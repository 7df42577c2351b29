/*
 * Owns the SQLite database "messagedb" at schema version 1 and hands the same helper to every
 * caller. On first creation it builds three tables: message rows linked to a chat room by a
 * foreign key on that room's _id, chat room summaries, and a separate table of the user's own
 * messages keyed by chat room uid text. Each writable open turns on SQLite foreign key
 * enforcement.
 */
package com.elsaza.leconnect.mobile.session;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elsaza.leconnect.mobile.log.DebugLog;

public class DatabaseHelper extends SQLiteOpenHelper {


    /**
     * Lazily created singleton, guarded by the synchronized getInstance so concurrent first calls
     * build only one helper.
     */
    private static DatabaseHelper instance = null;

    private DatabaseHelper(Context context) {
        // Passing null selects the default cursor factory. Raising the version above 1 would make
        // the framework call onUpgrade on existing databases.
        super(context, "messagedb", null, 1);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (null == instance) {
            // Only the context from the first call is kept; contexts passed on later calls are
            // ignored.
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DebugLog.info("DataBaseHelper", "onCreate");

        // SQLite accepts this reference before chatroominfo_table exists. It is only checked once
        // foreign keys are switched on in onOpen.
        String messageTableSql = "CREATE TABLE message_table(" +
                "_id INTEGER PRIMARY KEY, " +
                "uid TEXT, " +
                "account_id TEXT, " +
                "chat_room_uid TEXT, " +
                "message TEXT, " +
                "first_message_date TEXT, " +
                "message_date INTEGER, " +
                "message_type INTEGER, " +
                "message_read_flag INTEGER," +
                "message_direction INTEGER," +
                "chatroom_info_id INTEGER," +
                "FOREIGN KEY(chatroom_info_id) REFERENCES " +
                "chatroominfo_table(_id)" + " );";
        db.execSQL(messageTableSql);

        String chatRoomTableSql = "CREATE TABLE chatroominfo_table(" +
                "_id INTEGER PRIMARY KEY," +
                "uid TEXT, " +
                "new_message_timestamp TEXT, " +
                "new_message TEXT, " +
                "vendor_name TEXT, " +
                "profile_id TEXT, " +
                "class_id TEXT, " +
                "account_id TEXT, " +
                "profile_name TEXT, " +
                "profile_image TEXT, " +
                "un_read_count INTEGER," +
                "class_name TEXT" +
                ");";
        db.execSQL(chatRoomTableSql);
        String myMessageTableSql = "CREATE TABLE my_message_table(" +
                "_id INTEGER PRIMARY KEY, " +
                "uid TEXT, " +
                "account_id TEXT, " +
                "chat_room_uid TEXT, " +
                "message TEXT, " +
                "first_message_date TEXT, " +
                "message_date INTEGER, " +
                "message_type INTEGER, " +
                "message_direction INTEGER," +
                "my_message_status INTEGER" +
                ");";
        db.execSQL(myMessageTableSql);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        DebugLog.info("DataBaseHelper", "onOpen");
        // Foreign key enforcement is set per connection, so it is issued on every writable open.
        // Once it is on, a message_table row whose non-null chatroom_info_id names no room _id is
        // rejected.
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DebugLog.info("DataBaseHelper", "onUpgrade");
    }

}
