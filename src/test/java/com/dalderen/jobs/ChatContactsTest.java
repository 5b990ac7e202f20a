package com.dalderen.jobs;

import static org.junit.Assert.assertTrue;

import com.dalderen.ChatScreen;
import com.dalderen.OtherUser;
import com.dalderen.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J25: the inbox's button lists the user's connections to start a chat with; the reload menu
 * asks the server again, a too short search is refused, and a tap opens the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatContactsTest {

    @Test
    public void connectionsAreListedAndATapOpensTheirChat() throws Exception {
        OtherUser bea = OtherUser.signUp("Bea Baker");
        OtherUser cleo = OtherUser.signUp("Cleo Cruz");
        Phone phone = Phone.signedIn("Ann Lee");
        // Bea following Ann makes her a connection, while Cleo is not one yet.
        bea.follow(ChatScreen.myId());

        phone.run("tap navigation_inbox");
        phone.run("tap floatingActionButton");
        String screen = phone.waitFor("1 contacts", 10);
        assertTrue(screen, screen.contains("1 contacts") && screen.contains("nameTextView: Bea Baker"));

        // Cleo becomes a connection only after the list has loaded, so only a reload can show her.
        cleo.follow(ChatScreen.myId());
        phone.run("menu menu_item_reload");
        screen = phone.waitFor("2 contacts", 10);
        assertTrue(screen, screen.contains("2 contacts") && screen.contains("nameTextView: Cleo Cruz"));

        phone.run("menu menu_item_search");
        // Two letters are below the search's minimum length.
        phone.run("type searchBox ab");
        screen = phone.run("enter searchBox");
        assertTrue(screen, screen.contains("Search query too short"));
        phone.run("back");

        // Row 0 is Bea Baker here.
        screen = phone.run("tap peopleResults 0");
        assertTrue(screen, screen.contains("[InboxChatActivity]") && screen.contains("toolbarTitle: Bea Baker"));
    }
}
