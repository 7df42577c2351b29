/*
 * Reads the user's own messages from my_message_table, which has no read-flag column. Rows are
 * found either by message uid or by chat room uid text, and rows sharing a first-message date are
 * counted per chat room uid. Like the other DAOs, it maps cursor columns by position through the
 * inherited db handle.
 */
package com.elsaza.leconnect.mobile.session;

import android.content.Context;
import android.database.Cursor;

import com.elsaza.leconnect.mobile.log.DebugLog;
import com.elsaza.leconnect.mobile.model.ChatMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MyMessageDao extends BaseDao {

    private Context context;
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    public MyMessageDao(Context context) {
        super(context);
        this.context = context;
    }


    /**
     * Unlike MessageDao, chatRoomId here is the chat room uid text matched against chat_room_uid,
     * not a numeric row id. The result is the number of rows stepped over, and 0 when none match.
     */
    public int countFirstMessages(String chatRoomId, String firstMessageDate) {
        int firstMessageCount = 0;
        String query = "SELECT " +
                "first_message_date" +
                " FROM my_message_table" +
                " WHERE " +
                "my_message_table." +
                "chat_room_uid" +
                " = ?" +
                " AND " +
                "first_message_date=?"
                ;

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(chatRoomId), String.valueOf(firstMessageDate)});

        while (cursor.moveToNext()) {
            firstMessageCount++;
        }
        cursor.close();

        DebugLog.info("MyMessageDAO", " getFirstMessage: chatroom Id=" + chatRoomId + ", date =" + firstMessageDate + ",Count =" + firstMessageCount);
        return firstMessageCount;
    }

    public ChatMessage getMessage(String uid) {
        ChatMessage message = null;
        DebugLog.info("MyMessageDAO", "getMessage");
        String query = "SELECT " +
                "message," +
                "message_direction," +
                "message_date," +
                "message_type," +
                "my_message_table.chat_room_uid" +
                " FROM my_message_table" +
                " WHERE " +
                "my_message_table." +
                "uid" +
                "=?";

        // Each pass overwrites message, so the last row with this uid wins; with no match the
        // method returns null.
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(uid)});

        while (cursor.moveToNext()) {
            // 0 is passed where MessageDao passes message_read_flag, a column this table does not
            // have.
            message = new ChatMessage(cursor.getString(0),
                    cursor.getInt(1),
                    cursor.getLong(2),
                    cursor.getInt(3),
                    0
            );
            message.setChatRoomId(cursor.getInt(4));
        }
        cursor.close();

        return message;
    }
    /**
     * Returns every message of one room in whatever order SQLite yields them, since the query has
     * no ORDER BY. An unknown chat room uid gives an empty list.
     */
    public ArrayList<ChatMessage> getMessagesByChatRoom(String chatRoomUid) {

        DebugLog.info("MyMessageDAO", "getMessage");
        ArrayList<ChatMessage> messageList = new ArrayList<ChatMessage>();
        ChatMessage message = null;
        String query = "SELECT " +
                "message," +
                "message_direction," +
                "message_date," +
                "message_type," +
                "my_message_table.chat_room_uid" +
                " FROM my_message_table" +
                " WHERE " +
                "my_message_table.chat_room_uid=?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(chatRoomUid)});
        messageList.clear();
        while (cursor.moveToNext()) {
            message = new ChatMessage(cursor.getString(0),
                    cursor.getInt(1),
                    cursor.getLong(2),
                    cursor.getInt(3),
                    0
            );
            message.setChatRoomId(cursor.getInt(4));
            // Each row becomes its own ChatMessage, so the list keeps all messages of the room.
            messageList.add(message);
        }
        cursor.close();

        return messageList;
    }

}
