/*
 * Runs LeConnectMainActivity through resume and pause while watching SocketManager.isConnected. It
 * then queues a chat message while paused and checks, after resume, that the message went out and
 * came back into the local chat room record. Each step is awaited because the socket connects,
 * disconnects and delivers asynchronously.
 */
package com.elsaza.leconnect.mobile.api;

import com.elsaza.leconnect.mobile.Backend;
import com.elsaza.leconnect.mobile.LeConnectApplication;
import com.elsaza.leconnect.mobile.activity.LeConnectMainActivity;
import com.elsaza.leconnect.mobile.model.ChatMessage;
import com.elsaza.leconnect.mobile.model.ChatRoomInfo;
import com.elsaza.leconnect.mobile.session.ChatRoomInfoDao;
import com.elsaza.leconnect.mobile.util.MessageQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * BaseActivity connects the socket on resume and lets it go on pause; on status 1 the
 * login is bound with setUser (the replacement refuses chat from an unbound socket), the queue is
 * sent, and the room of the echoed message is named from chatroomInfo.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketLifecycleTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        assertTrue(Backend.login("instructor", "secret1"));
    }

    @Test
    public void aMessageQueuedWhilePausedIsSentWhenResumedAndTheRoomIsNamed() {
        // setup() ends in resume, which should connect the socket.
        ActivityController<LeConnectMainActivity> main = Robolectric.buildActivity(LeConnectMainActivity.class).setup();
        assertTrue(Backend.await(() -> SocketManager.getInstance().isConnected()));
        main.pause();
        assertTrue(Backend.await(() -> !SocketManager.getInstance().isConnected()));

        MessageQueue.getInstance().add(new ChatMessage("Lesson moved to 5pm", "1", "P1001", 1));
        // sendNext is called while disconnected; the message is expected to go out only after the
        // resume below.
        MessageQueue.getInstance().sendNext();
        main.resume();

        ChatRoomInfoDao rooms = new ChatRoomInfoDao(LeConnectApplication.getContext());
        // The room key is P1001, class 1 and the login joined. The wait also covers the class
        // name, which may arrive after the room row itself.
        assertTrue(Backend.await(() -> rooms.getChatRoom("P10011instructor") != null
                && rooms.getChatRoom("P10011instructor").getClassName() != null));
        ChatRoomInfo room = rooms.getChatRoom("P10011instructor");
        assertEquals("Lesson moved to 5pm", room.getMessage());
        assertEquals("Amy Chen", room.getProfileName());
        assertEquals("Piano Beginners", room.getClassName());

        // Pausing again leaves no connected socket for later tests.
        main.pause();
        assertTrue(Backend.await(() -> !SocketManager.getInstance().isConnected()));
    }
}
