/*
 * Reports whether a user is online and when they were last seen, with both values set together by
 * the two-argument constructor or separately by setters.
 */
package com.dalderen.response.server;

import java.util.Date;

public class UserStatusQueryResponse {

    /**
     * May be null, since the no-argument constructor leaves it unset while userOnline defaults to
     * false.
     */
    private Date lastSeen;
    private boolean userOnline;

    public UserStatusQueryResponse() {}

    public UserStatusQueryResponse(Date lastSeen, boolean userOnline) {
        this.lastSeen = lastSeen;
        this.userOnline = userOnline;
    }

    public Date getLastSeen() {
        return lastSeen;
    }

    public boolean isUserOnline() {
        return userOnline;
    }

    public void setLastSeen(Date lastSeen) {
        this.lastSeen = lastSeen;
    }

    public void setUserOnline(boolean userOnline) {
        this.userOnline = userOnline;
    }

    @Override
    public String toString() {
        return "UserStatusQueryResponse{" +
                "lastSeen=" + lastSeen +
                ", userOnline=" + userOnline +
                '}';
    }
}
