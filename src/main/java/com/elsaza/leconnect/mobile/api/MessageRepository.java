/*
 * Stores chat rooms, received messages and sent messages by calling the app's content resolver on
 * MessageProvider URIs, using the DAOs only to check for existing rows and count messages. A
 * message from the socket's chat listener goes through saveReceivedMessage. That method finds or
 * creates the room, updates its latest message and unread count, then inserts the message unless
 * its uid is already stored. A message being sent is first saved by saveSentMessage with status 0.
 * SocketManager later marks it as sent through updateMyMessageStatus or updateMyMessageContent
 * once the server acknowledges. Creating a room emits chatroomInfo through SocketManager, and the
 * incoming chatroomInfo event writes room details through updateChatRoom.
 */
package com.elsaza.leconnect.mobile.api;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import com.elsaza.leconnect.mobile.LeConnectApplication;
import com.elsaza.leconnect.mobile.log.DebugLog;
import com.elsaza.leconnect.mobile.model.ChatMessage;
import com.elsaza.leconnect.mobile.model.ChatRoomInfo;
import com.elsaza.leconnect.mobile.provider.MessageProvider;
import com.elsaza.leconnect.mobile.session.ChatRoomInfoDao;
import com.elsaza.leconnect.mobile.session.MessageDao;
import com.elsaza.leconnect.mobile.session.MyMessageDao;
import com.elsaza.leconnect.mobile.session.UserPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MessageRepository {
    /**
     * Created on the first getInstance call and shared by SocketManager's listeners and other
     * callers afterwards.
     */
    private static MessageRepository instance = null;

    /**
     * The DAOs are built at construction from the application instance, so
     * LeConnectApplication.getInstance() must already return the app when the repository is first
     * requested.
     */
    private ChatRoomInfoDao chatRoomDao = new ChatRoomInfoDao(LeConnectApplication.getInstance());
    private MessageDao messageDao = new MessageDao(LeConnectApplication.getInstance());
    private MyMessageDao myMessageDao = new MyMessageDao(LeConnectApplication.getInstance());

    /**
     * Used to emit chatroomInfo after a new room is stored and after every received message.
     */
    private SocketManager socketManager = SocketManager.getInstance();

    MessageRepository() {
    }

    public static MessageRepository getInstance() {
        if (instance == null) {
            instance = new MessageRepository();
        }
        return instance;
    }

    /**
     * Matches the chat room by its _id column and sets its un_read_count to 0. Returns the number
     * of rows updated.
     */
    public int clearUnreadCount(String id) {
        DebugLog.info("MessageAPI", "clearUnReadNum, id=" + id);
        ContentValues values = new ContentValues();
        values.put("un_read_count", 0);
        // The id is matched as a string against the _id column, so an unknown id updates nothing
        // and returns 0.
        int count = LeConnectApplication.getInstance().getContentResolver().
                update(MessageProvider.chatRoomUri, values, "chatroominfo_table._id =?",
                        new String[]{id});
        return count;
    }

    /**
     * Update message status in my message table
     *
     * @param id     - message ID
     * @param status - message status
     * @return number of updated rows
     */
    public long updateMyMessageStatus(long id, int status) {
        DebugLog.info("MessageAPI", "update my message");
        ContentValues values = new ContentValues();
        values.put("my_message_status", status);

        // SocketManager calls this with status 1 after a type 1 send is acknowledged with 0; rows
        // start at status 0 in saveSentMessage.
        long state = LeConnectApplication.getInstance().getContentResolver().
                update(MessageProvider.myMessageUri, values, "my_message_table._id =?",
                        new String[]{String.valueOf(id)});
        DebugLog.debug("MessageAPI", "update  my message =" + state);
        return state;
    }

    /**
     * Update message status and content in my message table
     *
     * @param id      - message ID
     * @param status  - message status
     * @param content - message content
     * @return number of updated rows
     */
    public long updateMyMessageContent(long id, int status, String content) {
        DebugLog.info("MessageAPI", "update my message");
        ContentValues values = new ContentValues();
        values.put("my_message_status", status);
        values.put("message", content);

        // SocketManager uses this variant for type 2 sends, writing the message text again
        // together with status 1.
        long state = LeConnectApplication.getInstance().getContentResolver().
                update(MessageProvider.myMessageUri, values, "my_message_table._id =?",
                        new String[]{String.valueOf(id)});
        DebugLog.debug("MessageAPI", "update  my message =" + state);
        return state;
    }

    //Add chat room info
    public long addChatRoom(ChatRoomInfo chatRoomInfo) {
        // Returns the new row id, or -1 when a room with this uid already exists. Names, image and
        // vendor are not set here; updateChatRoom fills them later.
        DebugLog.info("MessageAPI", " addChatRoomsave");
        long id = -1;
        ContentValues values = new ContentValues();
        // Because the check is by uid, calling this again for an existing room leaves its latest
        // message and unread count untouched.
        if (chatRoomDao.getChatRoom(chatRoomInfo.getUid()) == null) {
            DebugLog.info("MessageAPI", "addChatRoom new");
            values.put("class_id", chatRoomInfo.getClassId());
            values.put("profile_id", chatRoomInfo.getProfileId());
            values.put("uid", chatRoomInfo.getUid());
            values.put("new_message_timestamp", chatRoomInfo.getTime());
            values.put("new_message", chatRoomInfo.getMessage());
            values.put("account_id", chatRoomInfo.getAccountId());
            values.put("un_read_count", chatRoomInfo.getUnreadCount());
            // parseId reads the numeric last path segment of the URI returned by insert.
            id = ContentUris.parseId(LeConnectApplication.getInstance().getContentResolver().
                    insert(MessageProvider.chatRoomUri, values));
            DebugLog.info("MessageAPI", "addChatRoom new: id=" + id);
        } else {
            DebugLog.info("MessageAPI", "addChatRoom exist");
        }
        return id;
    }

    public long createEmptyChatRoom(String profileId, String classId) {
        // The key joins profile id, class id and login id with no separator, for example "p1",
        // "c2" and "u3" give "p1c2u3". It matches the received-message key when the account id
        // equals the login id. The room starts with no message and 0 unread.
        DebugLog.info("MessageAPI", "createEmptyChatRoom save");
        long id = -1;
        ContentValues values = new ContentValues();
        String uid = profileId + classId + UserPreferences.getLoginId();
        if (chatRoomDao.getChatRoom(uid) == null) {
            DebugLog.info("MessageAPI", "createEmptyChatRoom new");
            values.put("class_id", classId);
            values.put("profile_id", profileId);
            values.put("uid", uid);
            values.put("account_id", UserPreferences.getLoginId());
            values.put("un_read_count", 0);
            id = ContentUris.parseId(LeConnectApplication.getInstance().getContentResolver().
                    insert(MessageProvider.chatRoomUri, values));
            // Only a newly inserted room triggers this request, so an existing room gets no
            // chatroomInfo emit from this method.
            socketManager.setChatRoomInfo(profileId, classId);
            DebugLog.info("MessageAPI", "createEmptyChatRoom new: id=" + id);
        } else {
            DebugLog.info("MessageAPI", "createEmptyChatRoom exist");
        }
        return id;
    }

    public long createEmptyChatRoomWithProfile(String profileId, String classId, String
            profileName, String profileImage) {
        // Same flow as createEmptyChatRoom, but the profile name and image are stored at insert
        // time instead of waiting for updateChatRoom.
        DebugLog.info("MessageAPI", "createEmptyChatRoom save");
        long id = -1;
        ContentValues values = new ContentValues();
        String uid = profileId + classId + UserPreferences.getLoginId();
        if (chatRoomDao.getChatRoom(uid) == null) {
            DebugLog.info("MessageAPI", "createEmptyChatRoom new");
            values.put("class_id", classId);
            values.put("profile_id", profileId);
            values.put("uid", uid);
            values.put("account_id", UserPreferences.getLoginId());
            values.put("un_read_count", 0);
            values.put("profile_name", profileName);
            values.put("profile_image", profileImage);
            id = ContentUris.parseId(LeConnectApplication.getInstance().getContentResolver().
                    insert(MessageProvider.chatRoomUri, values));
            socketManager.setChatRoomInfo(profileId, classId);
            DebugLog.info("MessageAPI", "createEmptyChatRoom new: id=" + id);
        } else {
            DebugLog.info("MessageAPI", "createEmptyChatRoom exist");
        }
        return id;
    }

    public Uri saveReceivedMessage(ChatMessage message) {
        // Stays null when the message uid is already stored, so callers get null for a duplicate.
        Uri newUri = null;
        // The room key for received messages is profile id, class id and account id joined with no
        // separator.
        String uid = message.getProfileId() + message.getClassId() + message.getAccountId();
        long chatroomId;
        ChatRoomInfo chatRoomInfo = chatRoomDao.getChatRoom(uid);
        // The day string has the form day, English short month, year, in the default time zone.
        // Every message from the same day gives the same string, which is how the first message of
        // each day is found.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        String firstDate = formatter.format(new Date(message.getTimestamp()));
        if (chatRoomInfo == null) {
            // A message whose profile and class ids match the stored profile and class ids opens
            // the room with 0 unread. Any other message opens it with 1.
            int count = message.getProfileId().equals(UserPreferences.getProfileId()) &&
                    message.getClassId().equals(UserPreferences.getClassId())
                    ? 0 : 1;
            // addChatRoom returns -1 if it finds a room for the ChatRoomInfo's own uid, in which
            // case chatroom_info_id is left out below.
            chatroomId = addChatRoom(new ChatRoomInfo(message.getProfileId(),
                    message.getClassId(), message.getAccountId(), message.getTimestamp(),
                    message.getText(), count));
            DebugLog.info("MessageAPI", "new chat room  =" + chatroomId);
        } else {
            chatroomId = chatRoomInfo.getId();
            int count = chatRoomInfo.getUnreadCount();
            // For example, a stored count of 3 becomes 4, unless the message matches the stored
            // profile and class, which resets it to 0.
            count++;
            DebugLog.info("MessageAPI", "profile  =" + message.getProfileId());
            DebugLog.info("MessageAPI", "profile  =" + UserPreferences.getProfileId());
            DebugLog.info("MessageAPI", "class  =" + message.getClassId());
            DebugLog.info("MessageAPI", "class  =" + UserPreferences.getClassId());
            int newCount = message.getProfileId().equals(UserPreferences.getProfileId()) &&
                    message.getClassId().equals(UserPreferences.getClassId())
                    ? 0 : count;
            // For type 2, which saveSentMessage logs as an image, the room's latest text is set to
            // null instead of the message text.
            if (message.getType() == 2) {
                chatRoomDao.updateNewMessageInfo(chatRoomInfo.getUid(), message.getTimestamp(),
                        null, newCount);
            } else {
                chatRoomDao.updateNewMessageInfo(chatRoomInfo.getUid(), message.getTimestamp(),
                        message.getText(), newCount);
            }
            DebugLog.info("MessageAPI", "exist chatroomId = " + chatroomId + ", count =" + count);
        }
        DebugLog.info("MessageAPI", "chat room customer  id  =" + uid);
        // Emitted for every received message, whether the room is new or existing.
        socketManager.setChatRoomInfo(message.getProfileId(), message.getClassId());
        DebugLog.info("MessageAPI", "chatroomId =" + (chatroomId));

        // Duplicates are detected by the message's own uid, not by content or time.
        if (messageDao.getMessage(message.getUid()) == null) {
            DebugLog.info("MessageAPI", "new message");
            ContentValues values = new ContentValues();
            values.put("message", message.getText());
            values.put("message_date", message.getTimestamp());
            values.put("message_type", message.getType());
            values.put("message_read_flag", 0);
            values.put("message_direction", message.getDirection());
            values.put("account_id", message.getAccountId());
            values.put("chat_room_uid", uid);
            values.put("uid", message.getUid());
            // A room id of -1 means addChatRoom found an existing row, so the message is stored
            // without a room id.
            if (chatroomId != -1) {
                values.put("chatroom_info_id", chatroomId);
            } else {
                DebugLog.info("MessageAPI", " insert  chat room id fail");
            }
            // The count is per room id and day string. Only the first message of a day gets the
            // day string, and later ones get an empty string.
            if (messageDao.countFirstMessages(chatroomId, firstDate) == 0) {
                //This message is first of date
                values.put("first_message_date", firstDate);
            } else {
                values.put("first_message_date", "");
            }

            newUri = LeConnectApplication.getInstance().getContentResolver().
                    insert(MessageProvider.messageUri, values);

        } else {
            DebugLog.info("MessageAPI", "exist message");
        }
        return newUri;
    }

    /**
     * The row is chosen by uid. String.valueOf turns a null uid into the text "null", which
     * matches no normal room. Returns the number of rows updated.
     */
    public long updateChatRoom(ChatRoomInfo chatRoomInfo) {
        DebugLog.info("MessageAPI", "update chat room");
        ContentValues values = new ContentValues();
        values.put("class_name", chatRoomInfo.getClassName());
        values.put("profile_name", chatRoomInfo.getProfileName());
        values.put("profile_image", chatRoomInfo.getProfileImage());
        values.put("vendor_name", chatRoomInfo.getVendor());

        long state = LeConnectApplication.getInstance().getContentResolver().
                update(MessageProvider.chatRoomUri, values, "chatroominfo_table.uid =?",
                        new String[]{String.valueOf(chatRoomInfo.getUid())});
        DebugLog.debug("MessageAPI", "update chat room =" + state);
        return state;
    }

    public Uri saveSentMessage(ChatMessage message) {
        Uri newUri = null;
        Calendar.getInstance().getTimeZone().getRawOffset();
        // The same millisecond value is used for the uid and message_date. Two sends with the same
        // account id and class id in one millisecond share a uid, so the second is skipped and
        // returns null.
        long now = new Date().getTime();
        // For example, account id "a", class id "b" and now 1234 give "ab1234".
        String uid = message.getAccountId() + message.getClassId() + now;
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        String firstDate = formatter.format(new Date(now));
        // A uid collision within one millisecond makes this check find the first row, so nothing
        // is inserted.
        if (myMessageDao.getMessage(uid) == null) {
            DebugLog.info("MessageAPI", "new message");
            ContentValues values = new ContentValues();
            // Types 1 and 2 both store the text; any other type stores no message column.
            if (message.getType() == 1) {
                DebugLog.info("MessageAPI", "[Test] text");
                values.put("message", message.getText());
            } else if (message.getType() == 2) {
                DebugLog.info("MessageAPI", "[Test] image");
                values.put("message", message.getText());
            }
            values.put("message_type", message.getType());
            values.put("my_message_status", 0); //unsent
            // Direction 1 matches the direction sent in SocketManager.sendChat's payload.
            values.put("message_direction", 1);
            values.put("account_id", message.getAccountId());
            // This room key has two parts, account id and class id. The received path keys rooms
            // by three parts.
            values.put("chat_room_uid", message.getAccountId() + message.getClassId());
            values.put("message_date", now);
            values.put("uid", uid);
            // The first-of-day count here uses the two-part key, so it is counted separately from
            // the received-message table.
            if (myMessageDao.countFirstMessages((message.getAccountId() + message.getClassId()), firstDate) == 0) {
                //This message is first of date
                values.put("first_message_date", firstDate);
            } else {
                values.put("first_message_date", "");
            }

            newUri = LeConnectApplication.getInstance().getContentResolver().
                    insert(MessageProvider.myMessageUri, values);
        } else {
            DebugLog.info("MessageAPI", "exist message");
        }
        return newUri;
    }
}
