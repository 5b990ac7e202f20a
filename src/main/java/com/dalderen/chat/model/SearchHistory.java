/*
 * Records one search term together with a user email and the time it was made.
 */
package com.dalderen.chat.model;

import java.util.Date;

public class SearchHistory {
    /**
     * Boxed, so null until setId or the four-argument constructor gives one.
     */
    private Long id;
    private String searchTerm;
    private String userEmail;
    private Date createdAt;

    public SearchHistory() {}

    /**
     * Sets every field as given, a null id or date included.
     */
    public SearchHistory(Long id, String searchTerm, String userEmail, Date createdAt) {
        this.id = id;
        this.searchTerm = searchTerm;
        this.userEmail = userEmail;
        this.createdAt = createdAt;
    }

    /**
     * For a new entry: id stays null and createdAt is the current time, so only the term and the
     * email come from the caller.
     */
    public SearchHistory(String searchTerm, String userEmail) {
        this.searchTerm = searchTerm;
        this.userEmail = userEmail;
        this.createdAt = new Date();
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Long getId() {
        return id;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public String getUserEmail() {
        return userEmail;
    }

    @Override
    public String toString() {
        // Prints every field, the user email included.
        return "SearchHistory{" +
                "id=" + id +
                ", searchTerm='" + searchTerm + '\'' +
                ", userEmail='" + userEmail + '\'' +
                ", createdAt=" + createdAt +
                '}';
    }
}
