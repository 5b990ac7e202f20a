package com.dalderen.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalderen.ChatScreen;
import com.dalderen.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A message the server refuses (here one to oneself, from the "Message" button of one's own
 * profile) comes back as an ERROR event and is marked FAILED.
 */
@RunWith(RobolectricTestRunner.class)
public class RefusedMessageTest {

    @Test
    public void aMessageTheServerRefusesIsMarkedFailed() throws Exception {
        // A base-36 nanoTime suffix keeps the name unique, so the search finds only this user.
        String name = "Zed " + Long.toString(System.nanoTime(), 36);
        Phone phone = Phone.signedIn(name);
        phone.run("tap navigation_inbox");
        phone.run("tap floatingActionButton");
        phone.run("menu menu_item_search");
        phone.run("type searchBox " + name);
        phone.run("enter searchBox");
        // The waits give the search and the profile time to load.
        phone.run("wait 2");
        phone.run("tap peopleResults 0");
        phone.run("wait 2");
        assertTrue(phone.run("tap messageBt").contains("[InboxChatActivity]"));

        phone.run("type messageBox Note to self");
        phone.run("tap sendButton");
        phone.run("wait 2");
        // The server refuses a message to oneself. Row 0 then shows the red alert icon, the FAILED
        // mark.
        assertEquals("ic_alert_octagon_red", ChatScreen.statusIcon(phone, 0));
    }
}
