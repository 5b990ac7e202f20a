/*
 * Carries a list of loaded posts together with a ScrollPosition; both can be replaced through
 * setters.
 */
package com.dalderen.response;

import com.dalderen.chat.model.Post;
import com.dalderen.events.ScrollPosition;

import java.util.List;

public class PostLoadResponse {
    private ScrollPosition position;
    private List<Post> posts;

    public PostLoadResponse(List<Post> posts, ScrollPosition position) {
        this.posts = posts;
        this.position = position;
    }

    public ScrollPosition getPosition() {
        return position;
    }

    public List<Post> getPosts() {
        return posts;
    }

    public void setPosition(ScrollPosition position) {
        this.position = position;
    }

    public void setPosts(List<Post> posts) {
        this.posts = posts;
    }

    @Override
    public String toString() {
        // postsCount falls back to 0 when posts is null. The list itself is printed under the
        // testimonies label using each Post's toString.
        return "PostLoadResponse{" +
                "position=" + position +
                ", postsCount=" + (posts != null ? posts.size() : 0) +
                ", testimonies=" + posts +
                '}';
    }
}
