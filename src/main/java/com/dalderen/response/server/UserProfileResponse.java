/*
 * Holds a user's profile for display: names, contact details, bio, picture, follow flags, counts
 * and a list of posts. getInstance builds a blank profile whose counts read "0" and whose post
 * list is empty, so callers that show counts or iterate posts do not meet null there; other fields
 * stay null until set. getFullName derives its value from the two name fields at call time rather
 * than storing it.
 */
package com.dalderen.response.server;

import com.dalderen.chat.model.Post;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserProfileResponse {

    private String bio;
    private Date createdAt;
    private String firstName;
    /**
     * follower and following are separate flags, so either can be true without the other.
     */
    private boolean follower;
    /**
     * Counts are Strings, not numbers, so they are shown as given and must be parsed before any
     * arithmetic.
     */
    private String followersCount;
    private boolean following;
    private String followingCount;
    /**
     * joinedAt is a String while createdAt is a Date; each is set on its own and nothing keeps
     * them in step.
     */
    private String joinedAt;
    private String lastName;
    private String locationAddress;
    private String phone;
    private String postCount;
    private List<Post> postList;
    private String profilePicture;
    private String userId;
    private String username;

    /**
     * A plain new leaves the three counts and postList null, while this factory starts them as "0"
     * and a fresh ArrayList.
     */
    public static UserProfileResponse getInstance() {
        UserProfileResponse userProfileResponse = new UserProfileResponse();
        userProfileResponse.setFollowersCount("0");
        userProfileResponse.setPostCount("0");
        userProfileResponse.setFollowingCount("0");
        // A mutable ArrayList, so callers can add posts to the returned list directly.
        userProfileResponse.setPostList(new ArrayList<>());
        return userProfileResponse;
    }

    public String getBio() {
        return bio;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getFollowersCount() {
        return followersCount;
    }

    public String getFollowingCount() {
        return followingCount;
    }

    public String getFullName() {
        // Plain concatenation, so a null part prints as "null": firstName "Ana" with no lastName
        // gives "Ana null".
        return firstName + " " + lastName;
    }

    public String getJoinedAt() {
        return joinedAt;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public String getPhone() {
        return phone;
    }

    public String getPostCount() {
        return postCount;
    }

    public List<Post> getPostList() {
        return postList;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public boolean isFollower() {
        return follower;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setFollower(boolean isFollower) {
        this.follower = isFollower;
    }

    public void setFollowersCount(String followersCount) {
        this.followersCount = followersCount;
    }

    public void setFollowing(boolean isFollowing) {
        this.following = isFollowing;
    }

    public void setFollowingCount(String followingCount) {
        this.followingCount = followingCount;
    }

    public void setJoinedAt(String joinedAt) {
        this.joinedAt = joinedAt;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPostCount(String postCount) {
        this.postCount = postCount;
    }

    public void setPostList(List<Post> postList) {
        this.postList = postList;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        // Omits firstName, lastName, phone and createdAt, so output from this cannot show them.
        return "UserProfileResponse{" +
                "followersCount='" + followersCount + '\'' +
                ", followingCount='" + followingCount + '\'' +
                ", postCount='" + postCount + '\'' +
                ", bio='" + bio + '\'' +
                ", profilePicture='" + profilePicture + '\'' +
                ", locationAddress='" + locationAddress + '\'' +
                ", joinedAt='" + joinedAt + '\'' +
                ", username='" + username + '\'' +
                ", userId='" + userId + '\'' +
                ", following=" + following +
                ", follower=" + follower +
                ", postList=" + postList +
                '}';
    }

}
