/*
 * Checks MessageStatusRules.canTransition, which says whether a chat message's status may change
 * from one value to another; it runs as plain JUnit with no Android runtime.
 */
package com.dalderen.helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The status a chat message may move to: forward only, so a late event never undoes a later one. */
public class MessageStatusRulesTest {

    @Test
    public void aMessageMovesForward() {
        // PENDING may jump straight to DELIVERED or drop to FAILED, while SENT and DELIVERED each
        // step forward.
        assertTrue(MessageStatusRules.canTransition("PENDING", "SENT"));
        assertTrue(MessageStatusRules.canTransition("PENDING", "DELIVERED"));
        assertTrue(MessageStatusRules.canTransition("PENDING", "FAILED"));
        assertTrue(MessageStatusRules.canTransition("SENT", "DELIVERED"));
        assertTrue(MessageStatusRules.canTransition("DELIVERED", "READ"));
    }

    @Test
    public void aMessageNeverMovesBackOrOutOfAnEndState() {
        assertFalse(MessageStatusRules.canTransition("DELIVERED", "SENT"));
        assertFalse(MessageStatusRules.canTransition("SENT", "PENDING"));
        // Once a message is SENT it cannot become FAILED. Staying in the same status is refused,
        // and so is a null on either side.
        assertFalse(MessageStatusRules.canTransition("SENT", "FAILED"));
        assertFalse(MessageStatusRules.canTransition("SENT", "SENT"));
        assertFalse(MessageStatusRules.canTransition("READ", "DELIVERED"));
        assertFalse(MessageStatusRules.canTransition("FAILED", "SENT"));
        assertFalse(MessageStatusRules.canTransition(null, "SENT"));
        assertFalse(MessageStatusRules.canTransition("PENDING", null));
    }
}
