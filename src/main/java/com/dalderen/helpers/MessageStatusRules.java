/*
 * Lets a message status move only along fixed steps: PENDING to SENT, DELIVERED or FAILED; SENT to
 * DELIVERED; and DELIVERED to READ.
 */
package com.dalderen.helpers;

import com.dalderen.events.MessageStatus;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageStatusRules {
    private static final Map<String, List<String>> transitions = new HashMap<>();

    static {
        transitions.put(MessageStatus.PENDING.name(), Arrays.asList(MessageStatus.SENT.name(), MessageStatus.DELIVERED.name(), MessageStatus.FAILED.name()));
        transitions.put(MessageStatus.SENT.name(), Collections.singletonList(MessageStatus.DELIVERED.name()));
        transitions.put(MessageStatus.DELIVERED.name(), Collections.singletonList(MessageStatus.READ.name()));
    }

    public static boolean canTransition(final String current, final String next) {
        // A status with no entry, such as READ or FAILED, or a null current value yields false,
        // and so does staying on the same status; for example ("SENT","READ") is false.
        return transitions.containsKey(current) && transitions.get(current).contains(next);
    }

}
