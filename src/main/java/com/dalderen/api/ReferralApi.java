/*
 * Retrofit declarations for referral code and count lookups plus creating a referral, all with the
 * caller's Authorization value.
 */
package com.dalderen.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * REFERRAL
 * GET  /core/app/referrals/code          → referral code
 * GET  /core/app/referrals/referred_count → count of referred users
 * POST /core/app/referrals
 */
public interface ReferralApi {

    /**
     * Both GETs send only the Authorization header and no parameters.
     */
    @GET("/core/app/referrals/code")
    Call<Map<String, Object>> getReferralCode(@Header("Authorization") String authToken);

    @GET("/core/app/referrals/referred_count")
    Call<Map<String, Object>> getReferredCount(@Header("Authorization") String authToken);

    /**
     * Creates a referral from a caller-built body map.
     */
    @POST("/core/app/referrals")
    Call<Map<String, Object>> createReferral(@Header("Authorization") String authToken, @Body Map<String, Object> body);
}
