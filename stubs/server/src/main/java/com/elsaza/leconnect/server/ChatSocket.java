// Replaces the real lessons backend for local runs and tests: the Socket.IO chat (netty-socketio,
// Engine.IO 3, as spoken by the app's socket.io-client 1.0.x). It sends status on connect, binds
// sockets to users on setUser, routes chat between an instructor and a student, and answers
// chatroomInfo from the store.
package com.elsaza.leconnect.server;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketConfig;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ChatSocket {

    private final Store store;
    private final SocketIOServer server;
    /** socket session -> bound user: an account login id or a student's profile_id */
    private final Map<UUID, String> users = new ConcurrentHashMap<>();
    private final AtomicLong lastTime = new AtomicLong();

    public ChatSocket(Store store, int port) {
        this.store = store;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        SocketConfig socketConfig = new SocketConfig();
        socketConfig.setReuseAddress(true);
        config.setSocketConfig(socketConfig);
        server = new SocketIOServer(config);

        server.addConnectListener(client -> client.sendEvent("status", Map.of("status_code", 1)));
        server.addDisconnectListener(client -> users.remove(client.getSessionId()));
        server.addEventListener("setUser", Map.class, (client, data, ack) -> onSetUser(client, data, ack));
        server.addEventListener("chat", Map.class, (client, data, ack) -> onChat(client, data, ack));
        server.addEventListener("chatroomInfo", Map.class, (client, data, ack) -> onChatroomInfo(client, data, ack));
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop();
    }

    private static String stringField(Map<?, ?> data, String key) {
        Object v = data == null ? null : data.get(key);
        return v == null ? "" : String.valueOf(v).trim();
    }

    private static int intField(Map<?, ?> data, String key, int fallback) {
        try {
            return Integer.parseInt(stringField(data, key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A unique, increasing epoch-ms time per message (the app keys messages by it). */
    private long uniqueTime() {
        return lastTime.updateAndGet(prev -> Math.max(prev + 1, System.currentTimeMillis()));
    }

    private List<SocketIOClient> socketsOf(String userId) {
        List<SocketIOClient> out = new ArrayList<>();
        for (SocketIOClient c : server.getAllClients()) {
            if (userId.equals(users.get(c.getSessionId()))) {
                out.add(c);
            }
        }
        return out;
    }

    private void onSetUser(SocketIOClient client, Map<?, ?> data, AckRequest ack) {
        String userId = stringField(data, "user_id");
        int result = 1;
        if (!userId.isEmpty()) {
            users.put(client.getSessionId(), userId);
            result = 0;
        }
        if (ack.isAckRequested()) {
            ack.sendAckData(result);
        }
    }

    /**
     * From an instructor's socket: to the student's sockets (direction 2) and echoed to every
     * socket of the instructor (direction 1). From a student's socket: to the class instructor's
     * sockets (direction 2) and echoed to the student's sockets (direction 1). The ack is 0 on
     * success and 1 when the socket is not bound or the message is incomplete.
     */
    private void onChat(SocketIOClient client, Map<?, ?> data, AckRequest ack) {
        String sender = users.get(client.getSessionId());
        String profileId = stringField(data, "profile_id");
        String classId = stringField(data, "class_id");
        String message = stringField(data, "message");
        int type = intField(data, "message_type", 1);
        int result = 1;
        if (sender != null && !classId.isEmpty() && !message.isEmpty()) {
            String instructor;
            String student;
            if (store.isProfile(sender) && !store.isAccount(sender)) {
                student = sender;
                instructor = store.classInstructor(classId);
            } else {
                instructor = sender;
                student = profileId;
            }
            if (instructor != null && !student.isEmpty()) {
                long time = uniqueTime();
                boolean fromStudent = student.equals(sender);
                for (SocketIOClient c : socketsOf(fromStudent ? instructor : student)) {
                    c.sendEvent("chat", chatEvent(2, instructor, student, classId, message, type, time));
                }
                for (SocketIOClient c : socketsOf(sender)) {
                    c.sendEvent("chat", chatEvent(1, instructor, student, classId, message, type, time));
                }
                result = 0;
            }
        }
        if (ack.isAckRequested()) {
            ack.sendAckData(result);
        }
    }

    private static Map<String, Object> chatEvent(int direction, String accountId, String profileId, String classId,
            String message, int type, long time) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("direction", direction);
        m.put("account_id", accountId);
        m.put("profile_id", profileId);
        m.put("class_id", classId);
        m.put("time", time);
        m.put("message", message);
        m.put("message_type", type);
        return m;
    }

    private void onChatroomInfo(SocketIOClient client, Map<?, ?> data, AckRequest ack) {
        String profileId = stringField(data, "profile_id");
        String classId = stringField(data, "class_id");
        if (ack.isAckRequested()) {
            ack.sendAckData(0);
        }
        client.sendEvent("chatroomInfo", store.roomInfo(profileId, classId));
    }
}
