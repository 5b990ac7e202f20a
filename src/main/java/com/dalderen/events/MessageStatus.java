/*
 * Five message status constants, including pending and failed, with no behavior.
 */
package com.dalderen.events;

public enum MessageStatus {
    SENT,
    DELIVERED,
    READ,
    PENDING,
    FAILED,
}
