/*
 * Creates Bea's post and a comment on it, and adds Cy's LOVE reaction to each through the API. It
 * then opens both "Liked by" lists from Ann's phone. The post is opened from timeline row 0, and
 * the fixed waits give the timeline and the post screen time to load before each tap.
 */
package com.dalderen.jobs;

import static org.junit.Assert.assertTrue;

import com.dalderen.OtherUser;
import com.dalderen.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J17: "Liked by" in the post's and in the comment's menu lists who reacted. */
@RunWith(RobolectricTestRunner.class)
public class ReactionsListTest {

    @Test
    public void whoReactedToAPostAndToACommentIsListed() throws Exception {
        OtherUser bea = OtherUser.signUp("Bea Baker");
        String postId = bea.post("Bea's painting " + System.nanoTime());
        String commentId = bea.comment(postId, "Oil on canvas " + System.nanoTime());
        OtherUser cy = OtherUser.signUp("Cy Young");
        // Cy reacts rather than the author, so the lists must name a user other than the one who
        // posted.
        cy.api("POST", "/core/app/posts/" + postId + "/reaction", OtherUser.map("reaction", "LOVE"));
        cy.api("POST", "/core/app/posts/" + postId + "/comments/" + commentId + "/reaction", OtherUser.map("reaction", "LOVE"));
        Phone phone = Phone.signedIn("Ann Lee");
        phone.run("wait 3");
        phone.run("tap timelineRecyclerView 0 postTextView");
        phone.run("wait 2");

        phone.run("tap iconMore");
        phone.run("tap likedByLayout");
        String screen = phone.run("wait 2");
        // Run output starts with the echoed command and then the bracketed name of the activity on
        // top, so startsWith pins the screen shown.
        assertTrue(screen, screen.startsWith("=== wait 2\n[PostReactionsActivity]") && screen.contains("nameTextView: Cy Young")
                && screen.contains("usernameTextView: @" + cy.username));
        // Leaves the post's reaction list before the comment's menu is opened.
        phone.run("menu home");
        phone.run("tap bottomSection");

        phone.run("tap commentRecyclerView 0 iconMore");
        phone.run("tap likedByLayout");
        screen = phone.run("wait 2");
        // The comment's list must name Cy as well, on its own activity.
        assertTrue(screen, screen.startsWith("=== wait 2\n[CommentReactionsActivity]") && screen.contains("nameTextView: Cy Young"));
    }
}
