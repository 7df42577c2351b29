/*
 * Calls fetchWelcome and getAccountSchedules with no user logged in, after setting up data as
 * admin through Backend helpers. Each listener comes from Backend.answerTo and drops its result, a
 * value or an ErrorInfo, into the one-slot answer array. The await helper takes the value out and
 * clears the slot, so the next call's result is never mistaken for the last one.
 */
package com.elsaza.leconnect.mobile.api;

import com.elsaza.leconnect.mobile.Backend;
import com.elsaza.leconnect.mobile.model.ChatRoomDetail;
import com.elsaza.leconnect.mobile.model.ErrorInfo;
import com.elsaza.leconnect.mobile.model.Participant;
import com.elsaza.leconnect.mobile.session.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The calls no screen makes, answered by the replacement without an access token. */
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
        // A login id unique to this run, so creating the instructor cannot clash with an earlier
        // run.
        assertTrue(Backend.createInstructor(loginId, "schedpass", "Schedule Tester"));
        ChatRoomDetail course = new ChatRoomDetail();
        course.setRoomName("Cello Evenings");
        course.setLoginId(loginId);
        course.setStartDate("2025/01/06");
        // Seven entries starting on Sunday; the times at indexes 1 and 3 make Monday and Wednesday
        // lesson days.
        course.setSchedulesJson("[\"\", \"18:00\", \"\", \"18:00\", \"\", \"\", \"\"]");
        assertTrue(Backend.createClass(course) > 0);
        // Dropping the session before the calls ensures they go out with no access token.
        UserPreferences.clearUser();

        api.fetchWelcome(Backend.answerTo(ApiManager.WelcomeListener.class, answer));
        assertEquals("Welcome to the lessons service", await());
        api.getAccountSchedules(loginId, Backend.answerTo(ApiManager.ScheduleListListener.class, answer));
        Participant schedule = (Participant) ((List<?>) await()).get(0);
        assertEquals("2025/01/06", schedule.getStartDate());
        // The weekdays come back as bits with Sunday as bit 0, so Monday and Wednesday give 2 | 8
        // = 10.
        assertEquals("Monday and Wednesday as bits from Sunday", (1 << 1) | (1 << 3), schedule.getDuration());
        api.getAccountSchedules("nobody" + loginId, Backend.answerTo(ApiManager.ScheduleListListener.class, answer));
        // An unknown login reaches the same slot as an ErrorInfo instead of a list.
        assertTrue(await() instanceof ErrorInfo);
    }

    private Object await() {
        assertTrue(Backend.await(() -> answer[0] != null));
        Object value = answer[0];
        // The slot is emptied so the next await waits for a fresh answer.
        answer[0] = null;
        return value;
    }
}
