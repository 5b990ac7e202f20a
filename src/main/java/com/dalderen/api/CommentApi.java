/*
 * Retrofit declarations for comments, their replies and their reactions under a post, each
 * returning the response as a generic map read by key. Every path starts with a slash, so Retrofit
 * resolves it from the host root of the base URL and drops any path the base URL carries. Each
 * method takes the full Authorization header value from the caller, and every path value is
 * percent-encoded, so an id containing a slash stays one segment.
 */
package com.dalderen.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * COMMENTS
 *
 * POST   /core/app/posts/{POST_ID}/comments                         → create comment
 * GET    /core/app/posts/{POST_ID}/comments                         → get comments
 * GET    /core/app/posts/{POST_ID}/comments/{COMMENT_ID}            → get single comment
 * PUT    /core/app/posts/{POST_ID}/comments/{COMMENT_ID}            → update comment
 * DELETE /core/app/posts/{POST_ID}/comments/{COMMENT_ID}            → delete comment
 * POST   /core/app/posts/{POST_ID}/comments/{COMMENT_ID}/reply      → reply to comment
 * GET    /core/app/posts/{POST_ID}/comments/{COMMENT_ID}/reply      → replies
 *
 * Reactions on comments:
 * GET    /core/app/posts/{POST_ID}/comments/{COMMENT_ID}/reaction
 * POST   /core/app/posts/{POST_ID}/comments/{COMMENT_ID}/reaction
 * DELETE /core/app/posts/{POST_ID}/comments/{COMMENT_ID}/reaction
 */
public interface CommentApi {

    /**
     * Creates a top-level comment on the post; the body map is serialized by the Retrofit
     * instance's converter.
     */
    @POST("/core/app/posts/{postId}/comments")
    Call<Map<String,Object>> createComment(@Header("Authorization") String authToken,
                                           @Path("postId") String postId,
                                           @Body Map<String, Object> body);

    /**
     * The parent comment is named by the commentId path segment, next to the post id.
     */
    @POST("/core/app/posts/{postId}/comments/{commentId}/reply")
    Call<Map<String,Object>> createCommentReply(@Header("Authorization") String authToken,
                                                @Path("postId") String postId,
                                                @Path("commentId") String commentId,
                                                @Body Map<String, Object> body);

    /**
     * Each pageRequest entry becomes one query parameter in the map's iteration order, e.g. {a=1,
     * b=x} gives ?a=1&b=x; Retrofit rejects a null key or value.
     */
    @GET("/core/app/posts/{postId}/comments")
    Call<Map<String,Object>> getComments(@Header("Authorization") String authToken,
                                         @Path("postId") String postId,
                                         @QueryMap Map<String, Object> pageRequest);

    /**
     * Pages through the replies of one comment; createCommentReply is the call that adds one.
     */
    @GET("/core/app/posts/{postId}/comments/{commentId}/reply")
    Call<Map<String,Object>> getCommentReplies(@Header("Authorization") String authToken,
                                            @Path("postId") String postId,
                                            @Path("commentId") String commentId,
                                            @QueryMap Map<String, Object> pageRequest);

    @GET("/core/app/posts/{postId}/comments/{id}")
    Call<Map<String,Object>> getComment(@Header("Authorization") String authToken,
                                        @Path("postId") String postId,
                                        @Path("id") String commentId);

    /**
     * Uses PUT on the same path as getComment and deleteComment, the three differing only by HTTP
     * method.
     */
    @PUT("/core/app/posts/{postId}/comments/{id}")
    Call<Map<String,Object>> updateComment(@Header("Authorization") String authToken,
                                           @Path("postId") String postId,
                                           @Path("id") String commentId,
                                           @Body Map<String, Object> body);

    /**
     * Sends no body; the comment is identified by the two path ids alone.
     */
    @DELETE("/core/app/posts/{postId}/comments/{id}")
    Call<Map<String,Object>> deleteComment(@Header("Authorization") String authToken,
                                           @Path("postId") String postId,
                                           @Path("id") String commentId);

    // Comment reactions
    @GET("/core/app/posts/{postId}/comments/{commentId}/reaction")
    Call<Map<String,Object>> getCommentReaction(@Header("Authorization") String authToken,
                                                @Path("postId") String postId,
                                                @Path("commentId") String commentId);

    /**
     * Adds a reaction by POST on the comment's reaction path; the body map goes through the
     * converter.
     */
    @POST("/core/app/posts/{postId}/comments/{commentId}/reaction")
    Call<Map<String,Object>> addCommentReaction(@Header("Authorization") String authToken,
                                                @Path("postId") String postId,
                                                @Path("commentId") String commentId,
                                                @Body Map<String, Object> body);

    /**
     * Removes a reaction on the same path as addCommentReaction, with no body, so nothing in the
     * request names a particular reaction.
     */
    @DELETE("/core/app/posts/{postId}/comments/{commentId}/reaction")
    Call<Map<String,Object>> deleteCommentReaction(@Header("Authorization") String authToken,
                                                   @Path("postId") String postId,
                                                   @Path("commentId") String commentId);
}
