/*
 * Signs outgoing OkHttp requests and reacts to auth failures, with the token and device id set
 * only by the constructor. intercept reads the body via readRequestBody, builds the signature
 * input from route, body and timestamp, and copies the request with the extra headers; after the
 * call it checks the status code.
 */
package com.dalderen.listeners;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.dalderen.Application;
import com.dalderen.controllers.activities.RefreshTokenActivity;
import com.dalderen.helpers.ActivityNavigator;
import com.dalderen.helpers.CryptoUtils;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;

/**
 * AuthInterceptor — runs on every request.
 *
 * When both the auth token and the device id are set, adds these headers:
 *   timestamp     : current time in ms
 *   signature     : signed (route + request body + timestamp) using the auth token as key
 *   deviceId      : device id
 *   AppVersion    : 133
 *
 * On a 401 or 403 response it opens RefreshTokenActivity.
 */
public class AuthInterceptor implements Interceptor {

    private String authToken;
    private String deviceId;
    private Context context;

    public AuthInterceptor(Context context, String authToken, String deviceId) {
        this.authToken  = authToken;
        this.deviceId   = deviceId;
        this.context    = context;
    }

    /**
     * Copies the body into an okio buffer and decodes it as UTF-8; a null body or an IOException
     * both yield an empty string, so signing continues.
     */
    private String readRequestBody(RequestBody requestBody) {
        try {
            okio.Buffer buffer = new okio.Buffer();
            if (requestBody != null) {
                requestBody.writeTo(buffer);
                return buffer.readUtf8();
            }
        } catch (IOException e) {
            Log.e("com.dalderen", "Exception occurred while reading the request body: " + e.getMessage(), e);
        }
        return "";
    }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl httpUrl = request.url();

            if (authToken!=null && !authToken.isEmpty() && deviceId!=null && !deviceId.isEmpty()) {
                try {
                    long timestamp = System.currentTimeMillis();
                    String reqBody = "";
                    if (request.body()!=null) {
                        reqBody = readRequestBody(request.body());
                    }
                    // Route is the encoded path plus ?query when present, e.g.
                    // /core/app/posts?afterPostId=42; with no body and timestamp 12345 the signed
                    // text is /core/app/posts?afterPostId=4212345, joined with no separators.
                    String route = httpUrl.encodedPath() +(httpUrl.encodedQuery()!=null ? "?"+ httpUrl.encodedQuery():"");
                    String sign = CryptoUtils.hmacSha256(route+reqBody+timestamp, authToken);
                    Request.Builder requestBuilder = request.newBuilder();
                    // addHeader appends rather than replaces, so a header of the same name already
                    // on the request is kept alongside.
                    requestBuilder.addHeader("timestamp",timestamp+"");
                    requestBuilder.addHeader("signature",sign);
                    requestBuilder.addHeader("deviceId",deviceId);
                    requestBuilder.addHeader("AppVersion","133");
                    request = requestBuilder.build();
                } catch (Exception e) {
                    Log.e("com.dalderen", "Exception occurred while generating signature: " + e.getMessage(), e);
                }
            }

            Response response = chain.proceed(request);
            if (response.code()==401 || response.code()==403) {
                // Cancels queued and running calls on the app client when it exists, then opens
                // RefreshTokenActivity with an empty bundle; the failed response is still returned
                // to the caller.
                OkHttpClient session = Application.getAppSession();
                if (session!=null) {
                    session.dispatcher().cancelAll();
                }
                ActivityNavigator.openActivity(context, RefreshTokenActivity.class, Bundle.EMPTY);
            }
            return response;
        }

}
