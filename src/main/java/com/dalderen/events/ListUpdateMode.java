/*
 * Two list update modes, append or replace, as bare constants.
 */
package com.dalderen.events;

public enum ListUpdateMode {
    APPEND,
    REPLACE,
}
