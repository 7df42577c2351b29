/*
 * Queries message_table for two things: how many rows of one chat room share a first-message date,
 * and the message with a given uid that belongs to the logged-in account. It builds ChatMessage
 * objects by cursor column position through the inherited db handle. The account filter comes from
 * the login id stored in UserPreferences. If none is stored, the bound value is the text "null".
 */
package com.elsaza.leconnect.mobile.session;

import android.content.Context;
import android.database.Cursor;

import com.elsaza.leconnect.mobile.log.DebugLog;
import com.elsaza.leconnect.mobile.model.ChatMessage;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class MessageDao extends BaseDao {

    private Context context;
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    private ChatRoomInfoDao chatRoomInfoDao;

    public MessageDao(Context context) {
        super(context);
        this.context = context;
        // This DAO also gets its db from the shared DatabaseHelper, so both objects work on one
        // database.
        chatRoomInfoDao = new ChatRoomInfoDao(context);
    }

    /**
     * chatRoomId is the room's numeric _id, matched against chatroom_info_id. The count comes from
     * stepping through every returned row; for example, three rows of room 5 with the same date
     * give 3, and no match gives 0.
     */
    public int countFirstMessages(long chatRoomId, String firstMessageDate) {
        int firstMessageCount = 0;
        String query = "SELECT " +
                "first_message_date" +
                " FROM message_table" +
                " WHERE " +
                "message_table." +
                "chatroom_info_id" +
                " = ?" +
                " AND " +
                "first_message_date=?"
                ;

        // Both values are bound as text; the INTEGER affinity of chatroom_info_id makes SQLite
        // compare a bound "5" as the number 5.
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(chatRoomId), String.valueOf(firstMessageDate)});

        while (cursor.moveToNext()) {
            firstMessageCount++;
        }
        cursor.close();

        DebugLog.info("MessageDAO", " getFirstMessage: chatroom Id=" + chatRoomId + ", date =" + firstMessageDate + ",Count =" + firstMessageCount);
        return firstMessageCount;
    }


    public ChatMessage getMessage(String uid) {
        ChatMessage message = null;
        DebugLog.info("MessageDAO", "getMessage");
        String query = "SELECT " +
                "message," +
                "message_direction," +
                "message_date," +
                "message_type," +
                "message_read_flag," +
                "chatroom_info_id" +
                " FROM message_table" +
                " WHERE " +
                "message_table." +
                "account_id" +
                " = ?" +
                " AND " +
                "message_table.uid=?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(UserPreferences.getLoginId()), String.valueOf(uid)});

        // Each pass overwrites message, so the last matching row wins and null is returned when
        // nothing matches.
        while (cursor.moveToNext()) {
            message = new ChatMessage(cursor.getString(0),
                    cursor.getInt(1),
                    cursor.getLong(2),
                    cursor.getInt(3),
                    cursor.getInt(4)
            );
            message.setChatRoomId(cursor.getInt(5));
        }
        cursor.close();

        return message;
    }
}
