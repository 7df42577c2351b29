package com.elsaza.leconnect.mobile.api;

import com.elsaza.leconnect.mobile.Backend;
import com.elsaza.leconnect.mobile.model.AccountInfo;
import com.elsaza.leconnect.mobile.model.ChatRoomDetail;
import com.elsaza.leconnect.mobile.model.ErrorInfo;
import com.elsaza.leconnect.mobile.model.Participant;
import com.elsaza.leconnect.mobile.session.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 16: the calls no screen makes, answered by the replacement without an access token. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
    private final Object[] answer = new Object[1];
    private final ApiManager api = ApiManager.getInstance();

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void welcomeAndAnInstructorsScheduleNeedNoLogin() {
        // set up through the app's calls: the admin creates an instructor and gives him a class
        String loginId = "sched" + System.nanoTime();
        assertTrue(Backend.login("admin", "secret2"));
        AccountInfo account = new AccountInfo();
        account.setLoginId(loginId);
        account.setUid("schedpass");
        account.setName("Schedule Tester");
        account.setEmail(loginId + "@lessons.example");
        account.setAuth(1);
        api.createAccount(account, answer(ApiManager.CreateAccountListener.class));
        assertTrue(await() instanceof AccountInfo);
        ChatRoomDetail course = new ChatRoomDetail();
        course.setRoomName("Cello Evenings");
        course.setCreatedAt(loginId);
        course.setImage("2025/01/06");
        course.setTitle("[\"\", \"18:00\", \"\", \"18:00\", \"\", \"\", \"\"]");
        api.createClass(course, answer(ApiManager.CreateClassListener.class));
        assertTrue(await() instanceof Integer);
        UserPreferences.clearUser();

        api.fetchWelcome(answer(ApiManager.WelcomeListener.class));
        assertEquals("Welcome to the lessons service", await());
        api.getAccountSchedules(loginId, answer(ApiManager.ScheduleListListener.class));
        Participant schedule = (Participant) ((List<?>) await()).get(0);
        assertEquals("2025/01/06", schedule.getUserId());
        assertEquals("Monday and Wednesday as bits from Sunday", (1 << 1) | (1 << 3), schedule.getStatus());
        api.getAccountSchedules("nobody" + loginId, answer(ApiManager.ScheduleListListener.class));
        assertTrue(await() instanceof ErrorInfo);
    }

    /** A listener that keeps the argument of whichever callback comes. */
    private <T> T answer(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> answer[0] = args[0]));
    }

    private Object await() {
        assertTrue(Backend.await(() -> answer[0] != null));
        Object value = answer[0];
        answer[0] = null;
        return value;
    }
}
