/*
 * Ann posts from the new-post screen while Bea follows her through the server. The profile tab
 * first shows a followers count of 0, and only after a pull to refresh shows the new follower, a
 * post count of 1 and the post. The refreshed follower count must also be kept in shared
 * preferences.
 */
package com.dalderen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.dalderen.OtherUser;
import com.dalderen.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J22: the own profile tab; a pull brings the user's new post and follower, and the app keeps the counts. */
@RunWith(RobolectricTestRunner.class)
public class OwnProfileTest {

    @Test
    public void theProfileTabShowsTheUserAndRefreshesItsCounts() throws Exception {
        Phone phone = Phone.signedIn("Ann Lee");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The follow happens before the tab is opened, yet the tab must still read 0, so the count
        // changes only through the pull.
        OtherUser.signUp("Bea Baker").follow(prefs.getString("LOGGED_IN_USER_ID", ""));
        String text = "Ann's own words " + System.nanoTime();
        phone.run("tap floatingActionButton");
        phone.run("type postEditText " + text);
        phone.run("tap postBt");
        phone.run("wait 3");

        String tab = phone.run("tap navigation_profile");
        assertTrue(tab, tab.contains("name: Ann Lee"));
        assertTrue(tab, tab.contains("followersCount: 0"));

        phone.run("pull swipeRefreshLayout");
        String refreshed = phone.waitFor("followersCount: 1", 10);
        assertTrue(refreshed, refreshed.contains("followersCount: 1"));
        assertTrue(refreshed, refreshed.contains("postCount: 1"));
        assertTrue(refreshed, refreshed.contains("postTextView: " + text));
        // The count is stored as the string "1", not as an int.
        assertEquals("1", prefs.getString("LOGGED_IN_USER_FOLLOWERS_COUNT", ""));
    }
}
