/*
 * Holds one user profile: ids, name, email, bio, username, location, photo URL, follower and
 * following counts and a creation date, set through the eleven-argument constructor or the
 * setters. It is not Serializable and declares no equals or hashCode, so two User objects with the
 * same uuid stay distinct in sets and maps.
 */
package com.dalderen.chat.model;

import java.util.Date;

public class User {
    /**
     * Boxed and separate from uuid; it stays null until setId or the constructor sets it.
     */
    private Long id;
    private String uuid;
    private String name;
    private String email;
    private String bio;
    private String username;
    private String location;
    private String photoUrl;
    /**
     * Primitive counts start at 0 after the empty constructor, and only the setters change them.
     */
    private long followerCount;
    private long followingCount;
    /**
     * Unlike the request and search models, no constructor here stamps this field, so it is null
     * after the empty constructor.
     */
    private Date createdAt;

    public User() {
    }

    /**
     * Eleven positional arguments with seven Strings in a row, so swapping two of them, such as
     * name and username, compiles and stores each in the other's field.
     */
    public User(Long id, String uuid, String name, String email, String bio, String username, String location, String photoUrl, long followerCount, long followingCount, Date createdAt) {
        this.id = id;
        this.uuid = uuid;
        this.name = name;
        this.email = email;
        this.bio = bio;
        this.username = username;
        this.location = location;
        this.photoUrl = photoUrl;
        this.followerCount = followerCount;
        this.followingCount = followingCount;
        this.createdAt = createdAt;
    }

    public String getBio() {
        return bio;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public long getFollowerCount() {
        return followerCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getFollowingCount() {
        return followingCount;
    }

    public void setFollowerCount(long followerCount) {
        this.followerCount = followerCount;
    }

    public void setFollowingCount(long followingCount) {
        this.followingCount = followingCount;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public Long getId() {
        return id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLocation() {
        return location;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getUuid() {
        return uuid;
    }



    @Override
    public String toString() {
        // Prints every field, email and location included, so logging a User writes both out.
        return "User{" +
                "id=" + id +
                ", uuid='" + uuid + '\'' +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", bio='" + bio + '\'' +
                ", username='" + username + '\'' +
                ", location='" + location + '\'' +
                ", photoUrl='" + photoUrl + '\'' +
                ", followerCount=" + followerCount +
                ", followingCount=" + followingCount +
                ", createdAt=" + createdAt +
                '}';
    }
}
