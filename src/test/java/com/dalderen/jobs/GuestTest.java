package com.dalderen.jobs;

import static org.junit.Assert.assertTrue;

import com.dalderen.OtherUser;
import com.dalderen.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J9, J12, J15 for a user who has not signed in and follows a post link: commenting and reacting
 * give the code's messages, and the new post button sends the user to sign in.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestTest {

    @Test
    public void aGuestIsAskedToSignInBeforeCommentingReactingOrPosting() throws Exception {
        OtherUser bea = OtherUser.signUp("Bea Baker");
        String text = "Bea's open letter " + System.nanoTime();
        String postId = bea.post(text);
        Phone phone = Phone.boot();
        // With nobody signed in, the start ends on the login screen.
        assertTrue(phone.run("wait 3").contains("[LoginActivity]"));

        // The post is opened from its link while still a guest.
        phone.run("link https://share.example/link/p/" + postId);
        String screen = phone.waitFor("postTextView: " + text, 10);
        assertTrue(screen, screen.contains("[SinglePostActivity]") && screen.contains("postTextView: " + text));
        phone.run("type commentBox Dear Bea");
        assertTrue(phone.run("tap commentButton").contains("snackbar_text: Please login first before commenting"));
        screen = phone.run("tap iconLike");
        // The newline keeps this from matching the longer commenting message.
        assertTrue(screen, screen.contains("snackbar_text: Please login first\n"));

        // Back from a linked post leads to the main screen, not the login screen.
        assertTrue(phone.run("back").contains("[MainActivity]"));
        screen = phone.run("tap floatingActionButton");
        assertTrue(screen, screen.contains("[SignInActivity]"));
    }
}
