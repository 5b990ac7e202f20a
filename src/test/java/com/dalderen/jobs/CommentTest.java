/*
 * Comments on another user's new post from the timeline's comment icon. It checks the comment, its
 * count and its label on screen, then the single comment the server stored, with its text and
 * author name.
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

/** J12: a comment written on a post reaches the server and shows under the post with its count. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    @Test
    @SuppressWarnings("unchecked")
    public void aCommentShowsWithItsCount() throws Exception {
        OtherUser bea = OtherUser.signUp("Bea Baker");
        String postId = bea.post("Bea's lunch " + System.nanoTime());
        Phone phone = Phone.signedIn("Ann Lee");
        phone.run("wait 3");

        // Row 0 of the timeline is the post just made, which the wait before lets load.
        phone.run("tap timelineRecyclerView 0 iconComment");
        String comment = "Looks tasty " + System.nanoTime();
        phone.run("type commentBox " + comment);
        phone.run("tap commentButton");
        // Waits for the comment to be saved and captures the screen.
        String screen = phone.run("wait 2");

        // With one comment, the label is the singular Comment.
        assertTrue(screen, screen.contains("commentTextView: " + comment) && screen.contains("commentCountTextView: 1") && screen.contains("commentCountLabel: Comment"));
        List<Map<String, Object>> comments = (List<Map<String, Object>>) bea.api("GET", "/core/app/posts/" + postId + "/comments", null).get("comments");
        assertEquals(1, comments.size());
        assertEquals(comment, comments.get(0).get("comment"));
        // The author name on the server is the signed-in user's full name.
        assertEquals("Ann Lee", comments.get(0).get("authorName"));
    }
}
