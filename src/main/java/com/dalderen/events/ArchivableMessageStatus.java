/*
 * Four status constants declared with empty argument lists and no fields.
 */
package com.dalderen.events;

public enum ArchivableMessageStatus {
    SENT(),
    DELIVERED(),
    READ(),
    ARCHIVED(),
}
