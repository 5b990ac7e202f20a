package com.dalderen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalderen.OtherUser;
import com.dalderen.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J9: the button opens the new post screen, an empty post gets the code's message, a written post
 * reaches the server and the timeline (a post with an image: ShareIntentTest).
 */
@RunWith(RobolectricTestRunner.class)
public class NewPostTest {

    @Test
    public void aWrittenPostReachesTheServerAndTheTimeline() throws Exception {
        Phone phone = Phone.signedIn("Ann Lee");
        assertTrue(phone.run("tap floatingActionButton").contains("[NewPostActivity]"));
        // Posting with nothing typed stays on this screen and shows the message.
        assertTrue(phone.run("tap postBt").contains("The post box is empty. Please type your shoutout"));

        String text = "Ann's first words " + System.nanoTime();
        phone.run("type postEditText " + text);
        phone.run("tap postBt");
        String screen = phone.run("wait 2");
        // The reply must start on the main screen, whose timeline already shows the post.
        assertTrue(screen, screen.startsWith("=== wait 2\n[MainActivity]") && screen.contains("postTextView: " + text));
        // Bea reads the post from the server, so the author's name is the one stored there.
        OtherUser bea = OtherUser.signUp("Bea Baker");
        assertEquals("Ann Lee", bea.findPost(text).get("authorName"));
    }
}
