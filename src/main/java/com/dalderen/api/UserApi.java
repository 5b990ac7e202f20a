/*
 * Retrofit declarations for user profiles, follow lists, user search and connecting, each taking
 * the caller's Authorization value and returning a generic map read by key. No method here takes
 * paging parameters.
 */
package com.dalderen.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * USERS
 * GET  /core/app/users/{userId}
 * GET  /core/app/users/{userId}/followers
 * GET  /core/app/users/{userId}/followings
 * GET  /core/app/users/search       → ?search=<TERM>
 * GET  /core/app/users/influencers
 * GET  /core/app/users/connections
 * GET  /core/app/users/onboarding/dm
 * POST /core/app/users/connect
 */
public interface UserApi {

    /**
     * userId is percent-encoded into one path segment; getFollowers and getFollowings build on the
     * same prefix.
     */
    @GET("/core/app/users/{userId}")
    Call<Map<String,Object>> getUser(@Header("Authorization") String authToken,
                                     @Path("userId") String userId);

    @GET("/core/app/users/{userId}/followers")
    Call<Map<String,Object>> getFollowers(@Header("Authorization") String authToken,
                                          @Path("userId") String userId);

    @GET("/core/app/users/{userId}/followings")
    Call<Map<String,Object>> getFollowings(@Header("Authorization") String authToken,
                                           @Path("userId") String userId);

    /**
     * The term goes in the search query parameter, percent-encoded; a null term leaves the
     * parameter out.
     */
    @GET("/core/app/users/search")
    Call<Map<String,Object>> searchUsers(@Header("Authorization") String authToken,
                                         @Query("search") String searchTerm);

    /**
     * getInfluencers, getConnections and getOnboardingDm send no parameters beyond the header.
     */
    @GET("/core/app/users/influencers")
    Call<Map<String,Object>> getInfluencers(@Header("Authorization") String authToken);

    @GET("/core/app/users/connections")
    Call<Map<String,Object>> getConnections(@Header("Authorization") String authToken);

    @GET("/core/app/users/onboarding/dm")
    Call<Map<String,Object>> getOnboardingDm(@Header("Authorization") String authToken);

    /**
     * The only write call in this interface; the body map goes through the Retrofit converter.
     */
    @POST("/core/app/users/connect")
    Call<Map<String,Object>> connectUser(@Header("Authorization") String authToken, @Body Map<String, Object> body);
}
