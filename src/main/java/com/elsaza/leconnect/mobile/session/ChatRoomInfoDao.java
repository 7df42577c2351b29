/*
 * Reads and updates rows of chatroominfo_table through the inherited writable db handle. Each read
 * builds ChatRoomInfo objects by cursor column position, so the projection order must match the
 * constructor arguments. The single-room lookup keeps only the last matching row. The per-account
 * listing returns every row of that account, newest message first.
 */
package com.elsaza.leconnect.mobile.session;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elsaza.leconnect.mobile.log.DebugLog;
import com.elsaza.leconnect.mobile.model.ChatRoomInfo;

import java.util.ArrayList;

public class ChatRoomInfoDao extends BaseDao {

    public ChatRoomInfoDao(Context context) {
        super(context);
    }

    /**
     * Sets the newest-message time and unread count of the room with this uid. A null message
     * leaves the stored text unchanged. Returns the number of rows updated, which is 0 when no
     * room has this uid.
     */
    public long updateNewMessageInfo(String uid, long timestamp, String message, int unreadCount) {
        DebugLog.info("ChatRoomInfoDAO", "updateNewMessageInfo");

        ContentValues values = new ContentValues();
        values.put("new_message_timestamp", timestamp);
        if (message != null) {
            values.put("new_message", message);
        }
        values.put("un_read_count", unreadCount);
        // uid is bound as a selection argument, and String.valueOf turns a null uid into the text
        // "null", so nothing is thrown for null input.
        long res = db.update("chatroominfo_table", values, "uid =?", new String[]{String.valueOf(uid)});
        DebugLog.debug("ChatRoomInfoDAO", "update time stamp=" + res);
        return res;

    }

    public ChatRoomInfo getChatRoom(String uid) {
        ChatRoomInfo chatRoomInfo = null;

        String selection = "uid= ?";
        // This order fixes the cursor indexes read below: 0 to 8 feed the constructor, 9 is the
        // row _id and 10 is the unread count.
        String[] projection = {"profile_id",
                "profile_name",
                "profile_image",
                "class_id",
                "class_name",
                "new_message_timestamp",
                "vendor_name",
                "new_message",
                "chatroominfo_table.account_id",
                "chatroominfo_table._id",
                "un_read_count"
        };
        Cursor cursor = db.query("chatroominfo_table", projection, selection,
                new String[]{String.valueOf(uid)},
                null,
                null,
                null
        );

        // Each pass overwrites chatRoomInfo, so with duplicate uids the last row SQLite returns
        // wins; with no match the method returns null.
        while (cursor.moveToNext()) {
            chatRoomInfo = new ChatRoomInfo(cursor.getString(0),
                    cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4),
                    cursor.getLong(5), cursor.getString(6),
                    cursor.getString(7), cursor.getString(8)
            );
            chatRoomInfo.setId(cursor.getInt(9));
            chatRoomInfo.setUnreadCount(cursor.getInt(10));

        }
        // The cursor is closed before returning, because the built object no longer needs it.
        cursor.close();
        return chatRoomInfo;

    }

    public ArrayList<ChatRoomInfo> getChatRooms(String accountId) {
        ArrayList<ChatRoomInfo> chatRoomList = new ArrayList<ChatRoomInfo>();
        ChatRoomInfo chatRoomInfo = null;
        String selection = "chatroominfo_table.account_id = ?";
        // Indexes 0 to 10 mean the same as in getChatRoom, so the same constructor mapping can be
        // reused.
        String[] projection = {"profile_id",
                "profile_name",
                "profile_image",
                "class_id",
                "class_name",
                "new_message_timestamp",
                "vendor_name",
                "new_message",
                "chatroominfo_table.account_id",
                "chatroominfo_table._id",
                "un_read_count",
                "uid"
        };
        // Sorting by new_message_timestamp DESC puts the room with the latest message first. An
        // account with no rooms yields an empty list, never null.
        Cursor cursor = db.query("chatroominfo_table", projection, selection,
                new String[]{String.valueOf(accountId)},
                null,
                null,
                "new_message_timestamp DESC"
        );

        while (cursor.moveToNext()) {
            DebugLog.info("ChatRoomInfoDAO", "id=" + cursor.getString(4) + ",custom id =" + cursor.getString(5));

            chatRoomInfo = new ChatRoomInfo(cursor.getString(0),
                    cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4),
                    cursor.getLong(5), cursor.getString(6),
                    cursor.getString(7), cursor.getString(8)
            );
            chatRoomInfo.setId(cursor.getInt(9));
            chatRoomInfo.setUnreadCount(cursor.getInt(10));

            // A new ChatRoomInfo is created for each row, so list entries are distinct objects.
            chatRoomList.add(chatRoomInfo);
        }
        cursor.close();
        return chatRoomList;

    }

}
