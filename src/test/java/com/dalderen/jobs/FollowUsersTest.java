/*
 * Signs up a fresh user, skips the first post, and reaches the follow suggestions. It follows the
 * first suggestion, then continues to the main screen. The followed username is read off the
 * screen text, and the server's followings list for the new user's id, fetched with Ida's token,
 * must contain it.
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

import java.util.List;
import java.util.Map;

/** J5: the new user follows a suggested member, then goes on to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class FollowUsersTest {

    @Test
    @SuppressWarnings("unchecked")
    public void followingASuggestedUserReachesTheServer() throws Exception {
        OtherUser ida = OtherUser.signUp("Ida Cole");
        Phone phone = Phone.boot();
        phone.run("wait 3");
        phone.run("tap loginBt");
        phone.run("type name Hal Park");
        phone.run("type email hal." + System.nanoTime() + "@example.com");
        phone.run("tap continue");
        phone.run("wait 3");
        phone.run("tap actionBt");
        phone.run("tap skipBt");
        String screen = phone.waitFor("Hey Hal, time for some new connections", 10);
        assertTrue(screen, screen.contains("Hey Hal, time for some new connections"));
        // 19 is the length of "usernameTextView: @"; the rest of the line is the first suggested
        // username, so "usernameTextView: @ida42\nfollowBt" gives "ida42".
        String username = screen.substring(screen.indexOf("usernameTextView: @") + 19).split("\n")[0];

        screen = phone.run("tap peopleResults 0 followBt");
        // After a follow the button reads Following and is disabled, so it cannot be sent twice.
        assertTrue(screen, screen.contains("followBt: Following (disabled)"));
        phone.run("wait 2");
        assertTrue(phone.run("tap nextBt").contains("[MainActivity]"));

        // The id the app stored at sign-in is the key for the followings query.
        String me = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("LOGGED_IN_USER_ID", "");
        List<Map<String, Object>> followings = (List<Map<String, Object>>) ida.api("GET", "/core/app/users/" + me + "/followings", null).get("followings");
        assertTrue(followings.toString(), followings.stream().anyMatch(user -> username.equals(user.get("username"))));
    }
}
