/*
 * Opens another user's commented post and replies to that comment from its thread view. It checks
 * the server's reply list and the thread link shown on the post. A second part adds the signed-in
 * user's own comment and deletes it from its thread, so the post's count must fall back to one.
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

/** J13: the thread view of a comment takes a reply, which reaches the server and shows in the thread. */
@RunWith(RobolectricTestRunner.class)
public class CommentReplyTest {

    @Test
    @SuppressWarnings("unchecked")
    public void aReplyShowsInTheThread() throws Exception {
        OtherUser bea = OtherUser.signUp("Bea Baker");
        String postId = bea.post("Bea's trip " + System.nanoTime());
        String comment = "Who comes along? " + System.nanoTime();
        String commentId = bea.comment(postId, comment);
        Phone phone = Phone.signedIn("Ann Lee");
        phone.run("wait 3");
        phone.run("tap timelineRecyclerView 0 postTextView");
        phone.run("wait 2");

        // Reply on row 0 opens the thread with the author's name in the title and the comment at
        // the top.
        String screen = phone.run("tap commentRecyclerView 0 Reply");
        assertTrue(screen, screen.contains("toolbarTitle: Replying to Bea Baker") && screen.contains("commentTextView: " + comment));
        String reply = "Count me in " + System.nanoTime();
        phone.run("type commentReplyBox " + reply);
        phone.run("tap commentReplyButton");
        screen = phone.waitFor("commentTextView: " + reply, 10);
        assertTrue(screen, screen.contains("commentTextView: " + reply));
        String path = "/core/app/posts/" + postId + "/comments/" + commentId + "/reply";
        // The reply is saved in the background, so the server's reply list is polled first.
        phone.waitUntil(() -> !((List<Object>) bea.api("GET", path, null).get("commentReplies")).isEmpty(), 10);
        List<Map<String, Object>> replies = (List<Map<String, Object>>) bea.api("GET", path, null).get("commentReplies");
        assertEquals(1, replies.size());
        assertEquals(reply, replies.get(0).get("comment"));
        // Going back shows the thread link with the count in the singular.
        assertTrue(phone.run("back").contains("viewRepliesTextView: View 1 reply"));

        // Her own comment deleted from its thread leaves the post with one comment again
        String own = "I drive " + System.nanoTime();
        phone.run("type commentBox " + own);
        phone.run("tap commentButton");
        phone.waitFor("commentTextView: " + own, 10);
        // Row 0 is now the user's own new comment, above the earlier one. Its thread holds the
        // menu used to delete it.
        phone.run("tap commentRecyclerView 0 Reply");
        phone.run("tap iconMore");
        phone.run("tap deleteCommentLayout");
        // button1 confirms the delete.
        phone.run("tap button1");
        // The trailing newline stops a count such as 10 from matching 1. The label returns to the
        // singular Comment.
        screen = phone.waitFor("commentCountTextView: 1\n", 10);
        assertTrue(screen, screen.contains("commentCountTextView: 1\n") && screen.contains("commentCountLabel: Comment\n"));
    }
}
