package com.dalderen.jobs;

import static com.dalderen.OtherUser.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalderen.ChatScreen;
import com.dalderen.OtherUser;
import com.dalderen.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * J41: while a registered user is signed in, the app keeps its websocket and sends a heartbeat
 * every 10 seconds, so other users see the user online, last seen just now.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {

    @Test
    public void otherUsersSeeTheSignedInUserOnlineWithAFreshLastSeen() throws Exception {
        OtherUser bea = OtherUser.signUp("Bea Baker");
        Phone phone = Phone.signedIn("Ann Lee");
        phone.run("wait 1");
        Map<String, Object> before = status(bea);
        // Eleven seconds covers at least one 10-second heartbeat, so lastSeen must move.
        phone.run("wait 11");
        Map<String, Object> after = status(bea);

        assertEquals(true, after.get("userOnline"));
        // lastSeen is compared as text, which follows time order only while both values share one
        // fixed-width format.
        assertTrue(before + " then " + after, ((String) after.get("lastSeen")).compareTo((String) before.get("lastSeen")) > 0);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> status(OtherUser asker) throws Exception {
        // Another user asks the server for the app user's status through the chat endpoint.
        return (Map<String, Object>) asker.api("POST", "/core/app/chats/conversation",
                map("event", "USER_STATUS_QUERY_REQUEST", "payload", map("userId", ChatScreen.myId()))).get("payload");
    }
}
