package com.dalderen.jobs;

import static org.junit.Assert.assertTrue;

import com.dalderen.OtherUser;
import com.dalderen.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J8: another user's post reaches the home timeline. */
@RunWith(RobolectricTestRunner.class)
public class HomeTimelineTest {

    @Test
    public void anotherUsersPostShowsInTheTimeline() throws Exception {
        OtherUser bea = OtherUser.signUp("Bea Baker");
        String text = "Morning from Bea " + System.nanoTime();
        bea.post(text);

        Phone phone = Phone.signedIn("Ann Lee");
        String screen = phone.run("wait 3");

        assertTrue(screen, screen.contains(text));
    }
}
