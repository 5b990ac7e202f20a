/*
 * Bea posts a note, and Cy mentions Bea in his own newest post. Ann touches that mention on her
 * timeline. The profile must show Bea's name, username and note; its menu must share a profile
 * link ending in the username, and the message button must open a chat titled with Bea's name.
 */
package com.dalderen.jobs;

import static org.junit.Assert.assertTrue;

import com.dalderen.OtherUser;
import com.dalderen.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J19: an @mention opens that user's profile with their posts; its menu shares it, Message opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    @Test
    public void aMentionOpensTheProfileWhichSharesAndMessages() throws Exception {
        String note = "Notes from the harbour " + System.nanoTime();
        OtherUser bea = OtherUser.signUp("Bea Baker");
        bea.post(note);
        // Cy's mention is his latest post, so it is on Ann's timeline for her to touch.
        OtherUser.signUp("Cy Cole").post("So @" + bea.username + " was right about the harbour");
        Phone phone = Phone.signedIn("Ann Lee");

        // The touch is aimed at the mention within the phrase from Cy's post.
        phone.run("touch @" + bea.username + " was right about the harbour");
        String profile = phone.waitFor(note, 10);
        assertTrue(profile, profile.contains("[SingleUserActivity]"));
        assertTrue(profile, profile.contains("toolbarTitle: Bea Baker"));
        assertTrue(profile, profile.contains("username: @" + bea.username));
        assertTrue(profile, profile.contains(note));

        String shared = phone.run("menu shareProfileItem");
        // The share is expected as a SEND with the profile link, which ends in Bea's username.
        assertTrue(shared, shared.contains("SEND \"https://share.example/link/u/" + bea.username + "\""));

        String chat = phone.run("tap messageBt");
        assertTrue(chat, chat.contains("[InboxChatActivity]"));
        assertTrue(chat, chat.contains("toolbarTitle: Bea Baker"));
    }
}
