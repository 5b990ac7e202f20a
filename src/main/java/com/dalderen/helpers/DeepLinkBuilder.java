/*
 * Builds shareable links by appending the post's cloud id, a user id or a room id to a fixed
 * prefix for each kind; the id is appended as given, without encoding.
 */
package com.dalderen.helpers;

import com.dalderen.chat.model.Post;

public class DeepLinkBuilder {
    public static String buildPostLink(Post post) {
        return "https://share.example/link/p/" + post.getCloudId();
    }

    public static String buildUserLink(String userId) {
        return "https://share.example/link/u/" + userId;
    }

    public static String buildRoomLink(String roomId) {
        return "https://share.example/link/r/" + roomId;
    }
}
