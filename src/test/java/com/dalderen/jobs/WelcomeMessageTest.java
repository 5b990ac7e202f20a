package com.dalderen.jobs;

import static org.junit.Assert.assertTrue;

import com.dalderen.ChatScreen;
import com.dalderen.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J39: a minute after the home screen opens, the app asks the server for the onboarding message,
 * and the welcome message arrives in the inbox.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeMessageTest {

    @Test
    public void theWelcomeMessageArrivesInTheInboxAfterAMinute() throws Exception {
        Phone phone = Phone.signedIn("Ann Lee");
        phone.run("tap navigation_inbox");
        // 62 seconds is the one-minute delay after the home screen opens, plus two seconds for the
        // message to reach the inbox.
        String screen = phone.run("wait 62");

        assertTrue(screen, screen.contains("nameTextView: Welcome Team") && screen.contains("messageTextView: Hi Ann, welcome!"));
        // The message arriving must also set this flag in ChatScreen's preferences.
        assertTrue(ChatScreen.prefs().getBoolean("USER_HAS_CHAT_MESSAGES", false));
    }
}
