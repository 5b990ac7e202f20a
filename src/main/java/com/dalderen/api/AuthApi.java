/*
 * Retrofit declarations of the device and account authentication calls, each sending a
 * caller-built map through the Retrofit instance's converter and returning the response as a
 * generic map read by key. The two device calls carry no Authorization header, while login, user
 * creation and profile verification take the header value as the caller gives it. login and
 * submitLogin post to the same path with the same parameters.
 */
package com.dalderen.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Device and account authentication endpoints.
 */
public interface AuthApi {

    /**
     * Initialize device.
     * Endpoint: POST /basic/app/device/init
     */
    @POST("/basic/app/device/init")
    Call<Map<String,Object>> initDevice(@Body Map<String, Object> initDeviceBody);

    /**
     * Authenticate device.
     * Endpoint: POST /basic/app/device/authenticate
     */
    @POST("/basic/app/device/authenticate")
    Call<Map<String, Object>> authenticateDevice(@Body Map<String, Object> authenticateDeviceBody);

    /**
     * Login.
     * Endpoint: POST /basic/auth/login
     */
    @POST("/basic/auth/login")
    Call<Map<String,Object>> login(@Header("Authorization") String authToken, @Body Map<String, Object> loginBody);

    /**
     * Login through the same endpoint.
     * Endpoint: POST /basic/auth/login
     */
    @POST("/basic/auth/login")
    Call<Map<String,Object>> submitLogin(@Header("Authorization") String authToken, @Body Map<String, Object> loginBody);

    /**
     * Endpoint: POST /core/app/users
     */
    @POST("/core/app/users")
    Call<Map<String,Object>> postUsers(@Header("Authorization") String authToken, @Body Map<String, Object> postUsersBody);

    /**
     * Sends two headers, Authorization and BasicAuth, each under its literal name; Retrofit leaves
     * out a header whose value is null.
     */
    @POST("/core/app/profile/verify")
    Call<Map<String,Object>> verifyProfile(@Header("Authorization") String authToken,
                                           @Header("BasicAuth") String basicAuth,
                                           @Body Map<String, Object> verifyProfileBody);

}
