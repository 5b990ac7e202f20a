/*
 * Pairs a PostEvent with an untyped payload in one mutable object; getInstance does the same as
 * the constructor.
 */
package com.dalderen.response;

import com.dalderen.events.PostEvent;

public class ActionsDialogResponse {
    private PostEvent event;
    /**
     * Untyped, so readers must cast it to whatever type the sender stored.
     */
    private Object data;

    public ActionsDialogResponse(PostEvent event, Object data) {
        this.event = event;
        this.data = data;
    }

    public static ActionsDialogResponse getInstance(PostEvent event, Object data) {
        return new ActionsDialogResponse(event, data);
    }

    public Object getData() {
        return data;
    }

    public PostEvent getEvent() {
        return event;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setEvent(PostEvent event) {
        this.event = event;
    }

    @Override
    public String toString() {
        return "ActionsDialogResponse{" +
                "event=" + event +
                ", data=" + data +
                '}';
    }


}
