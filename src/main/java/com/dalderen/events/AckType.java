/*
 * Two acknowledgement kinds, plain constants with no fields or methods.
 */
package com.dalderen.events;

public enum AckType {
    DELIVERY_ACK,
    NEW_MESSAGE_ACK,
}
