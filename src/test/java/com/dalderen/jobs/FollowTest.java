/*
 * Follows and then unfollows a freshly signed-up user found through search, checking the followers
 * count on screen right after each tap and then on the server. The server checks poll with
 * waitUntil before asserting, since the screen can change before the request lands. profileOf
 * reads a user's profile by their own id, using their own token.
 */
package com.dalderen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalderen.OtherUser;
import com.dalderen.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** J20: following and unfollowing from a found user's profile; the count follows, here and on the server. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {

    @Test
    public void followThenUnfollowMovesTheFollowersCount() throws Exception {
        // "Fq" plus at most nine digits gives a search word no other user shares, so the first
        // people result is Bea; a nanoTime of 12345678901234 gives "Fq678901234".
        String word = "Fq" + System.nanoTime() % 1_000_000_000L;
        OtherUser bea = OtherUser.signUp("Bea " + word);
        Phone phone = Phone.signedIn("Ann Lee");
        phone.run("tap navigation_search");
        phone.run("type searchBox " + word);
        phone.run("enter searchBox");
        phone.run("wait 3");
        phone.run("tap peopleResults 0");
        assertTrue(phone.waitFor("followersCount: 0", 10).contains("followersCount: 0"));

        String followed = phone.run("tap connectBt");
        assertTrue(followed, followed.contains("followersCount: 1"));
        assertTrue(followed, followed.contains("connectBt: Following"));
        // Compared with 1.0 because the parsed count is a Double; equals with an Integer 1 would
        // never match.
        phone.waitUntil(() -> profileOf(bea).get("followersCount").equals(1.0), 10);
        assertEquals(1.0, profileOf(bea).get("followersCount"));

        String asked = phone.run("tap connectBt");
        // The second tap on a followed user asks for confirmation instead of unfollowing at once.
        assertTrue(asked, asked.contains("Do you really want to UNFOLLOW " + bea.username + "?"));
        String unfollowed = phone.run("tap android:id/button1");
        assertTrue(unfollowed, unfollowed.contains("followersCount: 0"));
        // The trailing newline keeps "Following" from matching "Follow".
        assertTrue(unfollowed, unfollowed.contains("connectBt: Follow\n"));
        phone.waitUntil(() -> profileOf(bea).get("followersCount").equals(0.0), 10);
        assertEquals(0.0, profileOf(bea).get("followersCount"));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> profileOf(OtherUser user) throws Exception {
        return (Map<String, Object>) user.api("GET", "/core/app/users/" + user.id, null).get("user");
    }
}
