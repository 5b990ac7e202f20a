package com.dalderen.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * POSTS
 * POST    /core/app/posts                          → create
 * GET     /core/app/posts                          → fetch, or ?afterPostId=...
 * GET     /core/app/posts/{POST_ID}                → fetch one
 * PATCH   /core/app/posts/{POST_ID}                → update
 * DELETE  /core/app/posts/{POST_ID}                → delete
 * GET     /core/app/posts                          → search ?searchTerm=...
 *
 * Reactions on posts:
 * GET     /core/app/posts/{POST_ID}/reaction
 * POST    /core/app/posts/{POST_ID}/reaction
 * DELETE  /core/app/posts/{POST_ID}/reaction
 */
public interface PostApi {

    // ── Create ────────────────────────────────────────────────────────────────
    /**
     * Create a post.
     * Endpoint: POST /core/app/posts
     */
    @POST("/core/app/posts")
    Call<Map<String,Object>> createPost(@Header("Authorization") String authToken, @Body Map<String, Object> body);

    // ── Fetch ─────────────────────────────────────────────────────────────────
    /**
     * Fetch posts.
     * Endpoint: GET /core/app/posts
     */
    @GET("/core/app/posts")
    Call<Map<String,Object>> getPosts(@Header("Authorization") String authToken);

    // ── Fetch after post ID ───────────────────────────────────────────────────
    /**
     * Fetch posts after a specific post ID.
     * Endpoint: GET /core/app/posts?afterPostId=<POST_ID>
     */
    @GET("/core/app/posts")
    Call<Map<String,Object>> getPostsAfter(@Header("Authorization") String authToken,
                                           @Query("afterPostId") String afterPostId);

    // ── Search ────────────────────────────────────────────────────────────────
    /**
     * Search posts.
     * Endpoint: GET /core/app/posts?searchTerm=<TERM>
     */
    @GET("/core/app/posts")
    Call<Map<String,Object>> searchPosts(@Header("Authorization") String authToken,
                                         @Query("searchTerm") String searchTerm,
                                         @QueryMap Map<String, Object> pageRequest);

    // ── Fetch one ─────────────────────────────────────────────────────────────
    /**
     * Fetch a single post.
     * Endpoint: GET /core/app/posts/{POST_ID}
     */
    @GET("/core/app/posts/{postId}")
    Call<Map<String,Object>> getPost(@Header("Authorization") String authToken,
                                     @Path("postId") String postId);

    // ── Update ────────────────────────────────────────────────────────────────
    /**
     * Edit a post.
     * Endpoint: PATCH /core/app/posts/{POST_ID}
     */
    @PATCH("/core/app/posts/{postId}")
    Call<Map<String,Object>> updatePost(@Header("Authorization") String authToken,
                                        @Path("postId") String postId,
                                        @Body Map<String, Object> body);

    // ── Delete ────────────────────────────────────────────────────────────────
    /**
     * Delete a post.
     * Endpoint: DELETE /core/app/posts/{POST_ID}
     */
    @DELETE("/core/app/posts/{postId}")
    Call<Map<String,Object>> deletePost(@Header("Authorization") String authToken,
                                        @Path("postId") String postId);

    // ── Reactions ─────────────────────────────────────────────────────────────
    /**
     * Get the reaction on a post.
     * Endpoint: GET /core/app/posts/{POST_ID}/reaction
     */
    @GET("/core/app/posts/{postId}/reaction")
    Call<Map<String,Object>> getPostReaction(@Header("Authorization") String authToken,
                                             @Path("postId") String postId);

    /**
     * React to a post.
     * Endpoint: POST /core/app/posts/{POST_ID}/reaction
     */
    @POST("/core/app/posts/{postId}/reaction")
    Call<Map<String,Object>> reactToPost(@Header("Authorization") String authToken,
                                         @Path("postId") String postId,
                                         @Body Map<String, Object> body);

    /**
     * Remove the reaction from a post.
     * Endpoint: DELETE /core/app/posts/{POST_ID}/reaction
     */
    @DELETE("/core/app/posts/{postId}/reaction")
    Call<Map<String,Object>> deletePostReaction(@Header("Authorization") String authToken,
                                                @Path("postId") String postId);
}
