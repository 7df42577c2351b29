package com.elsaza.leconnect.mobile.util;

import android.content.Context;

import com.elsaza.leconnect.mobile.api.SocketManager;
import com.elsaza.leconnect.mobile.log.DebugLog;
import com.elsaza.leconnect.mobile.model.ChatMessage;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The app-wide queue of outgoing chat messages. Callers add messages and then call sendNext. The
 * head is sent through SocketManager; result 0 drops it and the next one follows, any other result
 * keeps it until sendNext is called again: by BaseActivity on connect and by SocketManager once
 * setUser is acknowledged. One message is on its way at a time, so a sendNext while waiting for
 * the result does nothing.
 */
public class MessageQueue {
    private static MessageQueue instance = null;

    private LinkedList<ChatMessage> messages = new LinkedList<>();
    private Context context;
    private boolean sending = false;

    public static synchronized MessageQueue getInstance() {
        if (instance == null) {
            instance = new MessageQueue();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public synchronized void add(ChatMessage message) {
        messages.add(message);
    }

    public synchronized void addAll(ArrayList<ChatMessage> list) {
        messages.addAll(list);
    }

    public synchronized void sendNext() {
        DebugLog.info("MessageQueue", "sendNext, size =" + messages.size() + ", sending =" + sending);
        if (sending || messages.isEmpty()) {
            return;
        }
        sending = true;
        SocketManager.getInstance().sendChat(messages.peek(), new SocketManager.SendCallback() {
            @Override
            public void onSendResult(int status) {
                DebugLog.info("MessageQueue", "send result =" + status);
                synchronized (MessageQueue.this) {
                    sending = false;
                    if (status != 0) {
                        return;
                    }
                    messages.poll();
                }
                sendNext();
            }
        });
    }
}
