/*
 * Four post and comment event constants, with no fields or methods.
 */
package com.dalderen.events;

public enum PostEvent {
    POST_DELETED,
    COMMENT_DELETED,
    COMMENT_UPDATED,
    FIRST_POST_EDITED;
}
