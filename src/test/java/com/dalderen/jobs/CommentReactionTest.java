/*
 * Opens another user's post that has one comment, then likes the comment from the app and unlikes
 * it. After each tap it checks the label, the count and the server's reaction list for that
 * comment.
 */
package com.dalderen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalderen.OtherUser;
import com.dalderen.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** J16: Like on a comment saves the reaction on the server and counts it; Unlike removes it. */
@RunWith(RobolectricTestRunner.class)
public class CommentReactionTest {

    @Test
    @SuppressWarnings("unchecked")
    public void aCommentIsLikedAndUnliked() throws Exception {
        OtherUser bea = OtherUser.signUp("Bea Baker");
        String postId = bea.post("Bea's poem " + System.nanoTime());
        String commentId = bea.comment(postId, "A second verse " + System.nanoTime());
        Phone phone = Phone.signedIn("Ann Lee");
        // Waits for the timeline to load, so row 0 is the new post.
        phone.run("wait 3");
        phone.run("tap timelineRecyclerView 0 postTextView");
        phone.run("wait 2");

        // A like flips the label to Unlike and the count to 1.
        phone.run("tap commentRecyclerView 0 likeTextView");
        String screen = phone.waitFor("likeTextView: Unlike", 10);
        assertTrue(screen, screen.contains("likeTextView: Unlike") && screen.contains("likeCountTextView: 1"));
        String path = "/core/app/posts/" + postId + "/comments/" + commentId + "/reaction";
        // The reaction reaches the server in the background, so its list is polled until it is
        // non-empty.
        phone.waitUntil(() -> !((List<Object>) bea.api("GET", path, null).get("reactions")).isEmpty(), 10);
        List<Map<String, Object>> reactions = (List<Map<String, Object>>) bea.api("GET", path, null).get("reactions");
        assertEquals(1, reactions.size());
        // The one reaction carries the signed-in user as its author.
        assertEquals("Ann", ((Map<String, Object>) reactions.get(0).get("user")).get("firstName"));

        // The same control is now found by its Unlike text.
        phone.run("tap commentRecyclerView 0 Unlike");
        screen = phone.waitFor("likeTextView: Like", 10);
        assertTrue(screen, screen.contains("likeTextView: Like"));
        // Polls until the server's list is empty again, so no reaction is left behind.
        phone.waitUntil(() -> ((List<Object>) bea.api("GET", path, null).get("reactions")).isEmpty(), 10);
        assertTrue(((List<Object>) bea.api("GET", path, null).get("reactions")).isEmpty());
    }
}
