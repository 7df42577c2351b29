/*
 * Builds the two Firebase services with Robolectric and calls their callbacks directly. The token
 * test watches the app's shared Volley queue for a finished request to the new account's token URL
 * and checks its body and response. The push test reads and seeds the unread count through
 * UserPreferences.
 */
package com.elsaza.leconnect.mobile.fcm;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.elsaza.leconnect.mobile.Backend;
import com.elsaza.leconnect.mobile.LeConnectApplication;
import com.elsaza.leconnect.mobile.network.VolleySingleton;
import com.elsaza.leconnect.mobile.session.UserPreferences;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Firebase stand-ins call the app's services as the push service would. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void aNewTokenIsStoredForTheLoggedInAccount() throws Exception {
        // A fresh instructor per run, so the token URL matched below belongs to this test only.
        String loginId = "push" + System.nanoTime();
        assertTrue(Backend.login("admin", "secret2"));
        assertTrue(Backend.createInstructor(loginId, "pushpass", "Push Tester"));
        assertTrue(Backend.login(loginId, "pushpass"));
        // The list is written from the queue's finished-request callback and read by the waiting
        // test, so a concurrent list is used.
        List<Request<?>> stored = new CopyOnWriteArrayList<>();
        RequestQueue.RequestFinishedListener<Object> listener = request -> {
            // Other requests on the shared queue finish too; only the one to this account's token
            // URL is kept.
            if (request.getUrl().endsWith("/account/" + loginId + "/token")) {
                stored.add(request);
            }
        };
        RequestQueue queue = VolleySingleton.getInstance(LeConnectApplication.getContext()).getRequestQueue();
        queue.addRequestFinishedListener(listener);

        Robolectric.buildService(LeConnectFCMService.class).create().get().onTokenRefresh();

        assertTrue(Backend.await(() -> !stored.isEmpty()));
        // The listener is removed so it does not stay on the shared queue after the test.
        queue.removeRequestFinishedListener(listener);
        // The request body must carry device_token= followed by the current token.
        assertTrue(new String(stored.get(0).getBody()).contains("device_token=" + FirebaseInstanceId.getInstance().getToken()));
        assertTrue("the server accepted it", stored.get(0).hasHadResponseDelivered());
    }

    /** The badge itself needs a launcher that shows badges, which the host has not. */
    @Test
    public void eachReceivedPushBumpsTheUnreadCountOfTheBadge() {
        // Starting from 4 makes each increment visible: two pushes should give 6.
        UserPreferences.saveUnreadCount(4);
        LeConnectMessageService service = Robolectric.buildService(LeConnectMessageService.class).create().get();
        assertEquals("starting the service is no message", 4, UserPreferences.getUnreadCount());
        // Pushes from different profiles each add one to the same count.
        service.onMessageReceived(new RemoteMessage("leconnect", Collections.singletonMap("profile_id", "P1001"), "Hi"));
        service.onMessageReceived(new RemoteMessage("leconnect", Collections.singletonMap("profile_id", "P1003"), "Hello"));
        assertEquals(6, UserPreferences.getUnreadCount());
    }
}
