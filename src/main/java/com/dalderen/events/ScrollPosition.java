/*
 * Two scroll positions, top and bottom, as bare enum constants.
 */
package com.dalderen.events;

public enum ScrollPosition {
    TOP,
    BOTTOM,
}
