/*
 * Wraps the socket.io client Socket held by the application and connects it to the message store.
 * connect registers listeners for connection lifecycle events and for the chat, chatroomInfo and
 * status events, then opens the socket, and release undoes both. Incoming chat payloads go to
 * MessageRepository.saveReceivedMessage and chatroomInfo payloads to updateChatRoom. A status code
 * of 1 triggers setUser, whose acknowledgement drains MessageQueue. sendChat emits an outgoing
 * message, marks the stored row as sent when the server acknowledges with 0, and reports each
 * result to the caller.
 */
package com.elsaza.leconnect.mobile.api;

import android.util.Log;

import com.elsaza.leconnect.mobile.LeConnectApplication;
import com.elsaza.leconnect.mobile.log.DebugLog;
import com.elsaza.leconnect.mobile.model.ChatMessage;
import com.elsaza.leconnect.mobile.model.ChatRoomInfo;
import com.elsaza.leconnect.mobile.session.UserPreferences;
import com.elsaza.leconnect.mobile.util.MessageQueue;

import io.socket.client.Ack;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketManager {
    /**
     * Created on the first getInstance call; MessageRepository takes it during its own
     * construction.
     */
    private static SocketManager instance = null;

    /**
     * One Socket object from the application is used for every emit and for listener registration.
     */
    private Socket socket;
    /**
     * Set by connect only when a non-null callback is given. While it is null, connection events
     * are only logged.
     */
    private ConnectionCallback connectionCallback = null;
    /**
     * When non-null, it receives every status_code value handled by statusListener.
     */
    private StatusCallback statusCallback = null;

    SocketManager() {
        LeConnectApplication application = LeConnectApplication.getInstance();
        // The field is always null in a new instance, so this always takes the application's
        // socket.
        if (socket == null) {
            socket = application.getSocket();
        }
    }

    public static SocketManager getInstance() {
        if (instance == null) {
            instance = new SocketManager();
        }
        return instance;
    }

    /**
     * Call back with the status code received from the server
     */

    public interface StatusCallback {
        /**
         * Call back with the status code received from the server
         *
         * @param status the status code
         */
        void onStatusChanged(int status);
    }

    /**
     * Call back with the result of sending a chat message
     */
    public interface SendCallback {
        /**
         * Call back with the result of sending a chat message
         *
         * @param status the send result, 0 on success
         */
        void onSendResult(int status);
    }
    /**
     * Call back when connection status change
     */
    public interface ConnectionCallback {
        // 0 connected, 1 disconnected, -1 error, 2 connecting or timed out
        void onConnectionChanged(int state);
    }

    public void connect(ConnectionCallback callback) {
        DebugLog.info("SocketManager", "connect");
        // Listeners are registered before socket.connect() so lifecycle events from this
        // connection attempt reach them.
        socket.on(Socket.EVENT_CONNECT, connectListener);
        socket.on(Socket.EVENT_DISCONNECT, disconnectListener);
        socket.on(Socket.EVENT_CONNECTING, connectingListener);
        socket.on(Socket.EVENT_CONNECT_ERROR, connectErrorListener);
        socket.on(Socket.EVENT_CONNECT_TIMEOUT, connectTimeoutListener);
        socket.on("chat", chatListener);
        socket.on("chatroomInfo", chatRoomInfoListener);
        socket.on("status", statusListener);

        socket.connect();

        // A null callback keeps any callback stored by an earlier connect call.
        if (callback != null) {
            connectionCallback = callback;
        }
    }

    /**
     * Builds the payload from the message and emits it only while connected. The ack's first
     * argument is the result: 0 marks the stored row sent, and every result goes to sendCallback.
     */
    public void sendChat(final ChatMessage message, final SendCallback sendCallback) {
        DebugLog.info("SocketManager", "sendChat: socket emit ="
                + (message.getProfileId()) + (message.getClassId()));
        try {
            JSONObject data = new JSONObject();
            data.put("direction", 1);
            data.put("profile_id", message.getProfileId());
            data.put("class_id", message.getClassId());
            data.put("message", message.getText());
            data.put("message_type", message.getType());
            DebugLog.info("SocketManager", "[Test]message =" + (message) + ", id="
                    + message.getMessageId());

            if (socket.connected()) {
                socket.emit("chat", data, new Ack() {
                    @Override
                    public void call(Object... args) {
                        DebugLog.info("SocketManager", "" + args[0]);
                        // The first ack argument must be an Integer for this cast to work.
                        int result = (Integer) args[0];
                        if (result == 0) {
                            DebugLog.info("SocketManager", "[Test] send  message");
                            MessageRepository repository = MessageRepository.getInstance();
                            // getMessageId must be the row id of the message saved by
                            // MessageRepository.saveSentMessage for this update to hit the right
                            // row.
                            if (message.getType() == 1) {
                                repository.updateMyMessageStatus(message.getMessageId(), 1);
                            } else if (message.getType() == 2) {
                                repository.updateMyMessageContent(message.getMessageId(), 1,
                                        message.getText());
                            }
                        }
                        if (sendCallback != null) {
                            sendCallback.onSendResult(result);
                        }
                    }
                });
            } else {
                DebugLog.info("SocketManager", "not connect");
                if (sendCallback != null) {
                    // When disconnected, nothing is emitted, result 1 is reported, and the stored
                    // row keeps status 0.
                    sendCallback.onSendResult(1);
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * The payload carries the login id, the stored token, the current time in milliseconds and
     * app_id 2. When not connected nothing is sent, and statusListener sends it again on status 1.
     * Once the server acknowledges it, the message queue is sent.
     */
    public void setUser(final String loginId) {
        DebugLog.info("SocketManager", "setUser: socket emit");
        try {
            JSONObject data = new JSONObject();
            data.put("user_id", loginId);
            // The token is read on every call, so a resend from statusListener uses whatever token
            // is stored at that moment.
            data.put("token", UserPreferences.getToken());
            data.put("time", new Date().getTime());
            data.put("app_id", 2);

            if (socket.connected()) {
                socket.emit("setUser", data, new Ack() {
                    @Override
                    public void call(Object... args) {
                        // The server refuses chat from a socket it has not bound yet, so what was
                        // queued (and refused when sent on connect) goes now.
                        MessageQueue.getInstance().sendNext();
                    }
                });
            } else {
                DebugLog.info("SocketManager", "not connect");
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Asks for room details with profile and class ids. The ack is only logged; room details are
     * written by chatRoomInfoListener when a chatroomInfo event arrives. When disconnected, the
     * request is dropped without retry.
     */
    public void setChatRoomInfo(final String profileId, final String classId) {
        DebugLog.info("SocketManager", "setChatRoomInfo: socket emit:" + profileId + "," + classId);
        try {
            JSONObject data = new JSONObject();
            data.put("profile_id", profileId);
            data.put("class_id", classId);

            if (socket.connected()) {
                DebugLog.info("SocketManager", "setChatRoomInfo  connect");
                socket.emit("chatroomInfo", data, new Ack() {
                    @Override
                    public void call(Object... args) {
                        DebugLog.info("SocketManager", "setChatRoomInfo: callback" + args[0]);
                    }
                });
            } else {
                DebugLog.info("SocketManager", "not connect");
            }
        } catch (JSONException e) {
        }
    }

    public boolean isConnected() {
        return socket.connected();
    }

    /**
     * Call this function to disconnect the socket and remove the listeners
     */
    public void release() {
        // Each listener registered in connect is removed here. connectionCallback is not cleared,
        // so a later connect(null) keeps reporting to it.
        socket.disconnect();
        socket.off(Socket.EVENT_CONNECT, connectListener);
        socket.off(Socket.EVENT_DISCONNECT, disconnectListener);
        socket.off(Socket.EVENT_CONNECT_ERROR, connectErrorListener);
        socket.off(Socket.EVENT_CONNECTING, connectingListener);
        socket.off(Socket.EVENT_CONNECT_TIMEOUT, connectTimeoutListener);
        socket.off("chat", chatListener);
        socket.off("chatroomInfo", chatRoomInfoListener);
        socket.off("status", statusListener);
    }

    /**
     * Missing keys read as empty strings through optString, and updateChatRoom writes all four
     * fields. An absent field therefore overwrites the stored value with an empty string. The
     * payload key profile_image_url is stored as profile_image.
     */
    private Emitter.Listener chatRoomInfoListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.i("SocketManager", "On  chat room info ");

            // The first event argument must be a JSONObject.
            JSONObject data = (JSONObject) args[0];
            Log.i("SocketManager", data.toString());

            String profileId = data.optString("profile_id");
            String profileName = data.optString("profile_name");
            String profileImage = data.optString("profile_image_url");
            String classId = data.optString("class_id");
            String className = data.optString("class_name");
            String vendorName = data.optString("vendor_name");

            long updatedRows = MessageRepository.getInstance().updateChatRoom(
                    new ChatRoomInfo(profileId, profileName, profileImage, classId,
                            className, vendorName));
            Log.i("SocketManager", "index =" + updatedRows);
        }
    };
    /**
     * Missing numeric fields read as 0 through optInt and optLong, so a payload without time is
     * stored with timestamp 0.
     */
    private Emitter.Listener chatListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.i("SocketManager", " On chat ");
            JSONObject data = (JSONObject) args[0];
            Log.i("SocketManager", data.toString());
            int direction = data.optInt("direction");
            String accountId = data.optString("account_id");
            String profileId = data.optString("profile_id");
            String classId = data.optString("class_id");
            long timeStamp = data.optLong("time");
            String messageContent = data.optString("message");
            int messageType = data.optInt("message_type");
            DebugLog.info("SocketManager", "message =" + messageContent);
            DebugLog.info("SocketManager", "messageType =" + messageType);
            DebugLog.info("SocketManager", "message direction =" + direction);
            // The returned URI is ignored. A duplicate uid returns null and inserts nothing.
            MessageRepository.getInstance().saveReceivedMessage(
                    new ChatMessage(messageContent, classId, accountId, profileId,
                            direction, timeStamp, messageType));
        }
    };
    /**
     * Status listener; sends the user again on status 1
     */
    private Emitter.Listener statusListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            DebugLog.info("SocketManager", " On status ");
            JSONObject data = (JSONObject) args[0];
            DebugLog.info("SocketManager", data.toString());

            // optInt gives 0 when status_code is absent, so such a payload never triggers setUser.
            int status = data.optInt("status_code");

            if (statusCallback != null) {
                statusCallback.onStatusChanged(status);
            }
            DebugLog.info("SocketManager", "status =" + status);

            if (status == 1) {
                String id = UserPreferences.getLoginId();
                DebugLog.info("SocketManager", " id = " + id);
                // Without a stored login id, status 1 sends nothing.
                if (id != null) {
                    setUser(id);
                }
            }
        }
    };

    /**
     * Connecting does not bind the user by itself; setUser runs only after a status event with
     * code 1.
     */
    private Emitter.Listener connectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            DebugLog.info("SocketManager", "On connect ");
            if (connectionCallback != null) {
                connectionCallback.onConnectionChanged(0);
            }
        }
    };

    private Emitter.Listener disconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            DebugLog.info("SocketManager", "disconnect callback");
            if (connectionCallback != null) {
                connectionCallback.onConnectionChanged(1);
            }
        }
    };
    private Emitter.Listener connectErrorListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // args[0] is logged, but DebugLog.info does nothing.
            DebugLog.info("SocketManager", "[Error] connect error callback" + args[0]);
            if (connectionCallback != null) {
                connectionCallback.onConnectionChanged(-1);
            }
        }
    };
    /**
     * Connecting and connect-timeout both report 2, so a callback cannot tell them apart by state
     * alone.
     */
    private Emitter.Listener connectingListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            DebugLog.info("SocketManager", "connecting  callback");
            if (connectionCallback != null) {
                connectionCallback.onConnectionChanged(2);
            }
        }
    };

    private Emitter.Listener connectTimeoutListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            DebugLog.info("SocketManager", "connect timeout callback");
            if (connectionCallback != null) {
                connectionCallback.onConnectionChanged(2);
            }
        }
    };
}
