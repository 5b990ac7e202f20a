package com.dalderen.jobs;

import static org.junit.Assert.assertTrue;

import com.dalderen.OtherUser;
import com.dalderen.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J11: a post opens with its comments from the timeline (the post handed over) and from a comment
 * notification (post and comment fetched by id), where the comment's menu opens too.
 */
@RunWith(RobolectricTestRunner.class)
public class SinglePostTest {

    @Test
    public void aPostOpensWithItsCommentsFromTheTimelineAndFromANotification() throws Exception {
        OtherUser bea = OtherUser.signUp("Bea Baker");
        String text = "Bea's question " + System.nanoTime();
        String postId = bea.post(text);
        String comment = "Bea answers herself " + System.nanoTime();
        bea.comment(postId, comment);

        Phone phone = Phone.signedIn("Ann Lee");
        phone.run("wait 3");
        phone.run("tap timelineRecyclerView 0 postTextView");
        String screen = phone.waitFor("-: " + comment, 10);
        assertTrue(screen, screen.contains("[SinglePostActivity]") && screen.contains("postTextView: " + text));
        assertTrue(screen, screen.contains("commentCountTextView: 1") && screen.contains("-: " + comment));
        phone.run("back");

        String mine = "Ann asks too " + System.nanoTime();
        phone.run("tap floatingActionButton");
        phone.run("type postEditText " + mine);
        phone.run("tap postBt");
        phone.run("wait 2");
        String reply = "Bea replies to Ann " + System.nanoTime();
        bea.comment((String) bea.findPost(mine).get("id"), reply);
        phone.run("tap navigation_notification");
        phone.run("wait 3");
        phone.run("tap notificationRecyclerView 0 titleTextView");
        screen = phone.waitFor("-: " + reply, 10);
        assertTrue(screen, screen.contains("[SinglePostActivity]") && screen.contains("postTextView: " + mine) && screen.contains("-: " + reply));
        screen = phone.run("tap commentRecyclerView 0 iconMore");
        assertTrue(screen, screen.contains("copyCommentLayout"));
    }
}
