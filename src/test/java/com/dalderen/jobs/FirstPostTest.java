/*
 * Signs up a new user from the login screen, opens the offered first post, edits and previews it,
 * then posts it twice. The first send uses an access token replaced with an invalid value and must
 * leave the post screen showing an error snackbar with both buttons still there. The second send
 * must move on to the follow-users step. Finally another user searches the server by the run's
 * unique number and must find exactly this post under the new user's name.
 */
package com.dalderen.jobs;

import static org.junit.Assert.assertEquals;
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

/** J4: after signing in, the user edits the offered first post and posts it; a refused post can be sent again. */
@RunWith(RobolectricTestRunner.class)
public class FirstPostTest {

    @Test
    @SuppressWarnings("unchecked")
    public void theEditedFirstPostReachesTheServer() throws Exception {
        // The nanoTime suffix makes the text unique to this run, and its last word becomes the
        // search term at the end.
        String text = "Hi all, Fay here " + System.nanoTime();
        Phone phone = Phone.boot();
        phone.run("wait 3");
        phone.run("tap loginBt");
        phone.run("type name Fay Hill");
        // A fresh address on each run makes this a new sign-up rather than an existing account.
        phone.run("type email fay." + System.nanoTime() + "@example.com");
        phone.run("tap continue");
        phone.run("wait 3");
        assertTrue(phone.run("tap actionBt").contains("Hello Crib"));

        phone.run("tap editBt");
        phone.run("type postEditText " + text);
        assertTrue(phone.run("tap processBt").contains("postTextView: " + text));
        // the server refuses a token that has run out (the app renews it on its own screen): the
        // post can be sent again
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("OAUTH_ACCESS_TOKEN", "expired").commit();
        phone.run("tap postBt");
        String screen = phone.waitFor("snackbar_text: Error", 10);
        // Post and edit buttons still shown on the same activity mean the refused post can be sent
        // again.
        assertTrue(screen, screen.contains("[FirstPostActivity]") && screen.contains("postBt") && screen.contains("editBt"));
        phone.run("tap postBt");
        screen = phone.waitFor("Nicely done. Next, let's follow some famous Crib members", 10);
        assertTrue(screen, screen.contains("Nicely done. Next, let's follow some famous Crib members"));
        assertTrue(phone.run("tap actionBt").contains("[FollowUsersActivity]"));

        List<Map<String, Object>> found = (List<Map<String, Object>>) OtherUser.signUp("Gus Lamb")
                .api("GET", "/core/app/posts?searchTerm=" + text.substring(text.lastIndexOf(' ') + 1), null).get("posts");
        assertEquals(1, found.size());
        assertEquals(text, found.get(0).get("post"));
        assertEquals("Fay Hill", found.get(0).get("authorName"));
    }
}
