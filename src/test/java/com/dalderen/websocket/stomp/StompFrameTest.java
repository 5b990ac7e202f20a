package com.dalderen.websocket.stomp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StompFrameTest {

    @Test
    public void builtFrameParsesBack() {
        String wire = StompFrame.build("SEND", Collections.singletonMap("destination", "/app/send"), "{\"event\":\"HEARTBEAT\"}");

        StompFrame frame = StompFrame.parse(wire);

        assertEquals("SEND", frame.getCommand());
        assertEquals("/app/send", frame.getHeaders().get("destination"));
        assertEquals("{\"event\":\"HEARTBEAT\"}", frame.getBody());
    }

    @Test
    public void aServerMessageFrameGivesItsSubscriptionAndBody() {
        String wire = "\nMESSAGE\nsubscription:sub-1-2\ndestination:/user/client/topic\nmessage-id:7\n\n{\"event\":\"CHAT_MESSAGE_NEW\"}\u0000";

        StompFrame frame = StompFrame.parse(wire);

        assertEquals("MESSAGE", frame.getCommand());
        assertEquals("sub-1-2", frame.getHeaders().get("subscription"));
        assertEquals("{\"event\":\"CHAT_MESSAGE_NEW\"}", frame.getBody());
    }

    @Test
    public void aBodyOfSeveralLinesKeepsItsLineBreaks() {
        String wire = "MESSAGE\nsubscription:sub-1-2\n\n{\n  \"event\": \"CHAT_MESSAGE_NEW\"\n}\u0000";

        assertEquals("{\n  \"event\": \"CHAT_MESSAGE_NEW\"\n}", StompFrame.parse(wire).getBody());
    }
}
