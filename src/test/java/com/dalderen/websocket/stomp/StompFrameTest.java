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
}
