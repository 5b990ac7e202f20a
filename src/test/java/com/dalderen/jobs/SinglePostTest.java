/*
 * Opens a single post in two ways and checks what it shows. From the timeline, Bea's post shows
 * its comment, and touching the link in its text opens the web view. From a notification, Bea's
 * reply to Ann's new post shows, and the comment's menu opens. The second test deletes the post
 * behind a mention notification before that notification is tapped. It then checks the not-found
 * message and that holding the author's username causes no error.
 */
package com.dalderen.jobs;

import static org.junit.Assert.assertTrue;

import com.dalderen.OtherUser;
import com.dalderen.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * J11: a post opens with its comments from the timeline (the post handed over), where a link in it
 * opens the web view, and from a comment notification (post and comment fetched by id), where the
 * comment's menu opens too; a notification of a post deleted since says so.
 */
@RunWith(RobolectricTestRunner.class)
public class SinglePostTest {

    @Test
    public void aPostOpensWithItsCommentsFromTheTimelineAndFromANotification() throws Exception {
        OtherUser bea = OtherUser.signUp("Bea Baker");
        // The text includes a web address so there is a link to touch on the post screen.
        String text = "Bea's question on https://example.org/picnic " + System.nanoTime();
        String postId = bea.post(text);
        String comment = "Bea answers herself " + System.nanoTime();
        bea.comment(postId, comment);

        Phone phone = Phone.signedIn("Ann Lee");
        phone.run("wait 3");
        phone.run("tap timelineRecyclerView 0 postTextView");
        String screen = phone.waitFor("commentTextView: " + comment, 10);
        assertTrue(screen, screen.contains("[SinglePostActivity]") && screen.contains("postTextView: " + text));
        assertTrue(screen, screen.contains("commentCountTextView: 1") && screen.contains("commentTextView: " + comment));
        // Touching the address must open the in-app web view.
        screen = phone.run("touch https://example.org/picnic");
        assertTrue(screen, screen.contains("[WebViewActivity]"));
        phone.run("back");
        // Two backs leave the web view and then the post, returning to the timeline where the new
        // post button is.
        phone.run("back");

        String mine = "Ann asks too " + System.nanoTime();
        phone.run("tap floatingActionButton");
        phone.run("type postEditText " + mine);
        phone.run("tap postBt");
        phone.run("wait 2");
        String reply = "Bea replies to Ann " + System.nanoTime();
        // Bea finds Ann's new post by its unique text and replies, which creates a notification
        // for Ann.
        bea.comment((String) bea.findPost(mine).get("id"), reply);
        phone.run("tap navigation_notification");
        phone.run("wait 3");
        // Row 0 is taken as the reply notification just created.
        phone.run("tap notificationRecyclerView 0 titleTextView");
        screen = phone.waitFor("commentTextView: " + reply, 10);
        assertTrue(screen, screen.contains("[SinglePostActivity]") && screen.contains("postTextView: " + mine) && screen.contains("commentTextView: " + reply));
        screen = phone.run("tap commentRecyclerView 0 iconMore");
        // The comment's menu must offer copying the comment.
        assertTrue(screen, screen.contains("copyCommentLayout"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aNotificationOfADeletedPostSaysWhy() throws Exception {
        OtherUser bea = OtherUser.signUp("Bea Baker");
        Phone phone = Phone.signedIn("Ann Lee");
        // Reads the account the phone is signed in with, so Bea can look up Ann's username for the
        // mention.
        OtherUser ann = OtherUser.appUser(RuntimeEnvironment.getApplication());
        String annsName = (String) ((Map<String, Object>) bea.api("GET", "/core/app/users/" + ann.id, null).get("user")).get("username");
        String postId = bea.post("Soon gone, @" + annsName);
        phone.run("tap navigation_notification");
        // The notification list is loaded before the deletion, so the row still exists while its
        // post is gone.
        phone.run("wait 3");

        bea.api("DELETE", "/core/app/posts/" + postId, null);
        phone.run("tap notificationRecyclerView 0 titleTextView");
        // Only a five-second wait is allowed for the not-found message.
        String screen = phone.waitFor("Post not found", 5);
        assertTrue(screen, screen.contains("[SinglePostActivity]") && screen.contains("snackbar_text: Post not found"));
        // no post, so no username to copy
        screen = phone.run("hold authorUsernameTextView");
        // Output starting with "!" marks a failed command, so the hold must not fail and the post
        // screen stays open.
        assertTrue(screen, !screen.startsWith("!") && screen.contains("[SinglePostActivity]"));
    }
}
