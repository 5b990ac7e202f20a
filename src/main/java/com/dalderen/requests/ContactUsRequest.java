/*
 * Holds the sender's name, email and message of a contact-us message as three plain fields, with a
 * getter and setter for each.
 */
package com.dalderen.requests;

/**
 * A contact-us message with its sender's name and email.
 */
public class ContactUsRequest {

    /**
     * No setter checks its value, so each field stays null until set and accepts empty text.
     */
    private String senderName;
    private String senderEmail;
    private String message;

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderEmail() {
        return senderEmail;
    }

    public void setSenderEmail(String senderEmail) {
        this.senderEmail = senderEmail;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
