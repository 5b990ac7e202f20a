/*
 * Opens the invite form from the inbox's contacts list and checks that an empty email is refused.
 * It then sends an invitation and compares the referral link the app stored in preferences with
 * the code the server holds for the same user.
 */
package com.dalderen.jobs;

import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceManager;

import com.dalderen.OtherUser;
import com.dalderen.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J29: a friend is invited by email from the chat contacts, with the user's own referral link. */
@RunWith(RobolectricTestRunner.class)
public class ChatInviteTest {

    @Test
    public void anInvitationGoesOutWithTheReferralLink() throws Exception {
        Phone phone = Phone.signedIn("Ann Lee");
        phone.run("tap navigation_inbox");
        phone.run("tap floatingActionButton");
        phone.run("tap addUserIcon");

        // Sending with no email is refused with a message.
        assertTrue(phone.run("tap postBt").contains("Email is required"));

        // The nanosecond part gives a new address on each run.
        phone.run("type emailEditText friend." + System.nanoTime() + "@example.com");
        phone.run("type messageEditText Come and chat with me");
        phone.run("tap postBt");
        // Waits for the send to finish and captures the screen with its result message.
        String screen = phone.run("wait 3");

        assertTrue(screen, screen.contains("Invitation sent successfully"));
        // The code is read from the server as the app's own user, using its saved session.
        String code = (String) OtherUser.appUser(RuntimeEnvironment.getApplication()).api("GET", "/core/app/referrals/code", null).get("code");
        String link = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("FULL_REFERRAL_LINK", "");
        // The stored link is URL-encoded, so the path to the code appears with %2F in place of
        // each slash.
        assertTrue(link, link.startsWith("https://links.example") && link.contains("%2Flink%2Fr%2F" + code));
    }
}
