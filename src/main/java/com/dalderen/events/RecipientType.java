/*
 * Two recipient kinds, user or group, as bare enum constants.
 */
package com.dalderen.events;

public enum RecipientType {
    USER,
    GROUP,
}
