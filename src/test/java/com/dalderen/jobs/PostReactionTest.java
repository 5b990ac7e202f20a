/*
 * Runs one reaction round trip on Ann's phone and checks each step against the server, which is
 * read through Bea's API access. Bea's post is the newest on Ann's timeline, so row 0 is the one
 * tapped. Each screen change is awaited first. The server is then polled until its reaction list
 * changes, because the screen can update before the server has the change.
 */
package com.dalderen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalderen.OtherUser;
import com.dalderen.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** J15: the heart in the timeline saves a reaction on the server and counts it; the single post's heart removes it. */
@RunWith(RobolectricTestRunner.class)
public class PostReactionTest {

    @Test
    @SuppressWarnings("unchecked")
    public void aReactionIsSavedFromTheTimelineAndRemovedFromTheSinglePost() throws Exception {
        OtherUser bea = OtherUser.signUp("Bea Baker");
        // The nanoTime suffix makes the text differ from posts left by earlier runs, so waiting
        // for it finds this run's post and no other.
        String text = "Sunset over the bay " + System.nanoTime();
        String postId = bea.post(text);
        Phone phone = Phone.signedIn("Ann Lee");
        assertTrue(phone.waitFor("postTextView: " + text, 10).contains("postTextView: " + text));

        phone.run("tap timelineRecyclerView 0 iconLike");
        String screen = phone.waitFor("iconLike {ic_heart_favourited}", 10);
        assertTrue(screen, screen.contains("iconLike {ic_heart_favourited}") && screen.contains("likeCountTextView: 1"));
        // Polls until the reaction reaches the server; a single read could still see an empty list
        // and fail.
        phone.waitUntil(() -> !((List<Object>) bea.api("GET", "/core/app/posts/" + postId + "/reaction", null).get("reactions")).isEmpty(), 10);
        List<Map<String, Object>> reactions = (List<Map<String, Object>>) bea.api("GET", "/core/app/posts/" + postId + "/reaction", null).get("reactions");
        assertEquals(1, reactions.size());
        // Shows the reaction is Ann's: her first name is the first word of the name she signed in
        // with.
        assertEquals("Ann", ((Map<String, Object>) reactions.get(0).get("user")).get("firstName"));

        screen = phone.run("tap timelineRecyclerView 0 postTextView");
        assertTrue(screen, screen.contains("Post reaction"));
        screen = phone.run("tap iconLike");
        // This poll waits for the list to empty, the reverse of the earlier wait, before the
        // screen and the server are checked.
        phone.waitUntil(() -> ((List<Object>) bea.api("GET", "/core/app/posts/" + postId + "/reaction", null).get("reactions")).isEmpty(), 10);
        assertFalse(screen, screen.contains("Post reaction"));
        assertTrue(((List<Object>) bea.api("GET", "/core/app/posts/" + postId + "/reaction", null).get("reactions")).isEmpty());
    }
}
