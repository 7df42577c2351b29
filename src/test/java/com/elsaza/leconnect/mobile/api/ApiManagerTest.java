/*
 * Tests ApiManager.buildQueryUrl directly, then the shared error path through three failures: a
 * refusal from the local backend, a 400 from a throwaway HTTP server, and a refused connection.
 * The last two point the app at another server by rewriting the "leconnect.api" system property,
 * and restore it in finally so later calls reach the backend again. Every result is captured into
 * a one-slot array by its listener and awaited through Backend.await.
 */
package com.elsaza.leconnect.mobile.api;

import com.elsaza.leconnect.mobile.Backend;
import com.elsaza.leconnect.mobile.R;
import com.elsaza.leconnect.mobile.model.AccountInfo;
import com.elsaza.leconnect.mobile.model.ErrorInfo;
import com.elsaza.leconnect.mobile.model.StringTriple;
import com.elsaza.leconnect.mobile.model.UserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules under every REST call: the student-list query string, and the shared error path that
 * turns a refusal or a lost connection into an ErrorInfo.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {
    /**
     * Used only as a prefix; buildQueryUrl just builds a string and contacts nothing.
     */
    private static final String BASE = "https://api.lessons.example/apis/v1/students";

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void buildQueryUrlKeepsOrderSkipsNullsAndEmptySearchAndEncodes() {
        ApiManager api = ApiManager.getInstance();
        // given out of order in the call, the pairs still come out class_id, status, come_from,
        // search_text, is_available; '&', '=' and '+' in a value are escaped, a space becomes '+'
        assertEquals(BASE + "?class_id=12&status=1&come_from=2&search_text=Ann+Lee+%26+a%3Db%2Bc&is_available=0",
                api.buildQueryUrl(BASE, "12", "1", "2", "Ann Lee & a=b+c", "0"));
        // nulls are left out, an empty search_text too, but an empty status is still sent
        assertEquals(BASE + "?status=&is_available=1", api.buildQueryUrl(BASE, null, "", null, "", "1"));
        // a base ending in '?' gets no second one; no filter at all leaves a bare '?'
        assertEquals(BASE + "?class_id=3", api.buildQueryUrl(BASE + "?", "3", null, null, null, null));
        assertEquals(BASE + "?", api.buildQueryUrl(BASE, null, null, null, null, null));
    }

    @Test
    public void refusalsReachOnErrorWithTheServersCodeAndMessage() {
        // A one-slot array, because an anonymous listener can only reach effectively final locals.
        ErrorInfo[] error = new ErrorInfo[1];
        ApiManager.getInstance().login(new StringTriple("instructor", "wrong", "1.0.8"), new ApiManager.LoginListener() {
            @Override
            public void onSuccess(AccountInfo accountInfo) {
                throw new AssertionError("a wrong password was accepted");
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                error[0] = errorInfo;
            }
        });
        assertTrue(Backend.await(() -> error[0] != null));
        // Here the code is the one the backend reports for the refusal, passed through along with
        // its message.
        assertEquals(1002, error[0].getCode());
        assertEquals("wrong login id or password", error[0].getMessage());

        // getStudentInfo is called after a successful login, so the refusal comes from the unknown
        // student and not from a missing session.
        assertTrue(Backend.login("instructor", "secret1"));
        error[0] = null;
        ApiManager.getInstance().getStudentInfo("Nobody Here", "nobody@example.com", new ApiManager.StudentInfoListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                error[0] = errorInfo;
            }

            @Override
            public void onSuccess(UserProfile userProfile) {
                throw new AssertionError("an unknown student was found");
            }
        });
        assertTrue(Backend.await(() -> error[0] != null));
        assertEquals(1003, error[0].getCode());
        assertEquals("no student with this name and email", error[0].getMessage());
    }

    @Test
    public void logoutAndPasswordRefusalsInTheUsualShapeReachOnErrorWithTheirMessage() throws Exception {
        assertTrue(Backend.login("instructor", "secret1"));
        // Port 0 lets the system pick a free port, which is read back when the property is set.
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/", exchange -> {
            // The request body is read fully before replying, so the client's upload is consumed
            // before the response goes out.
            exchange.getRequestBody().readAllBytes();
            byte[] body = "{\"error_code\":1001,\"message\":\"login_id is required\"}".getBytes(StandardCharsets.UTF_8);
            // The body length is sent up front, so the response is fixed-length and ends with
            // exactly these bytes.
            exchange.sendResponseHeaders(400, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        plain.start();
        String api = System.getProperty("leconnect.api");
        System.setProperty("leconnect.api", "http://127.0.0.1:" + plain.getAddress().getPort());
        Object[] logout = new Object[1];
        Object[] password = new Object[1];
        try {
            // Both calls go out before waiting; the await holds until both slots are filled, in
            // either order.
            ApiManager.getInstance().logout(Backend.answerTo(ApiManager.LogoutListener.class, logout));
            ApiManager.getInstance().forgotPassword("instructor", Backend.answerTo(ApiManager.ForgotPasswordListener.class, password));
            assertTrue(Backend.await(() -> logout[0] != null && password[0] != null));
        } finally {
            // Restored even when the await fails, so other tests keep talking to the backend.
            System.setProperty("leconnect.api", api);
            plain.stop(0);
        }
        for (Object error : new Object[]{logout[0], password[0]}) {
            // For these calls the code is the HTTP status 400, not the body's error_code 1001,
            // while the message comes from the body.
            assertEquals(400, ((ErrorInfo) error).getCode());
            assertEquals("login_id is required", ((ErrorInfo) error).getMessage());
        }
    }

    @Test
    public void noConnectionGivesCodeMinusOneAndTheNetworkErrorText() throws Exception {
        String api = System.getProperty("leconnect.api");
        int closedPort;
        // The socket is opened only to learn a free port and closed at once, so nothing listens
        // there and the connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        ErrorInfo[] error = new ErrorInfo[1];
        System.setProperty("leconnect.api", "http://127.0.0.1:" + closedPort);
        try {
            ApiManager.getInstance().fetchWelcome(new ApiManager.WelcomeListener() {
                @Override
                public void onError(ErrorInfo errorInfo) {
                    error[0] = errorInfo;
                }

                @Override
                public void onSuccess(String data) {
                    throw new AssertionError("answered on a closed port");
                }
            });
            assertTrue(Backend.await(() -> error[0] != null));
        } finally {
            System.setProperty("leconnect.api", api);
        }
        assertNotNull(error[0]);
        assertEquals(-1, error[0].getCode());
        // The message is the app's network_error string resource, not the text of the connection
        // failure.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_error), error[0].getMessage());
    }
}
