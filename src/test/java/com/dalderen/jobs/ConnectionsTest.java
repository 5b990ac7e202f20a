/*
 * Sets up three other users so that one of them has one follower and follows one person. It finds
 * that user by search and opens the followers and following lists from the counts on the profile.
 */
package com.dalderen.jobs;

import static org.junit.Assert.assertTrue;

import com.dalderen.OtherUser;
import com.dalderen.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J21: a user's followers and the people they follow, opened from the counts on their profile. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionsTest {

    @Test
    public void theCountsOpenTheFollowersAndFollowingLists() throws Exception {
        // The remainder of the nanosecond clock by 1,000,000,000, at most nine digits, makes the
        // searched name unique. Search result 0 is then that user.
        String word = "Cq" + System.nanoTime() % 1_000_000_000L;
        OtherUser bea = OtherUser.signUp("Bea " + word);
        OtherUser cy = OtherUser.signUp("Cy Cole");
        OtherUser dee = OtherUser.signUp("Dee Dunn");
        // One follower and one followed person give each list a single known entry.
        cy.follow(bea.id);
        bea.follow(dee.id);
        Phone phone = Phone.signedIn("Ann Lee");
        phone.run("tap navigation_search");
        phone.run("type searchBox " + word);
        phone.run("enter searchBox");
        phone.run("wait 3");
        phone.run("tap peopleResults 0");
        phone.run("wait 2");

        phone.run("tap followersCountLayout");
        // The list loads from the server, so this polls for the username shown with a leading @.
        String followers = phone.waitFor("usernameTextView: @" + cy.username, 10);
        assertTrue(followers, followers.contains("toolbarTitle: Followers"));
        assertTrue(followers, followers.contains("usernameTextView: @" + cy.username));

        phone.run("back");
        phone.run("tap followingCountLayout");
        // The following list is opened from the profile after going back, and checked the same
        // way.
        String following = phone.waitFor("usernameTextView: @" + dee.username, 10);
        assertTrue(following, following.contains("toolbarTitle: Following"));
        assertTrue(following, following.contains("usernameTextView: @" + dee.username));
    }
}
