package com.dalderen.listeners;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.dalderen.Application;
import com.dalderen.controllers.activities.RefreshTokenActivity;
import com.dalderen.helpers.ActivityNavigator;
import com.dalderen.helpers.CryptoUtils;

import f.C;
import f.D;
import f.H;
import f.K;
import f.O;
import f.P;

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
public class AuthInterceptor implements D {

    private String authToken;
    private String deviceId;
    private Context context;

    public AuthInterceptor(Context context, String authToken, String deviceId) {
        this.authToken  = authToken;
        this.deviceId   = deviceId;
        this.context    = context;
    }

    private String readRequestBody(O requestBody) {
        try {
            // Writes the body into a buffer and returns it as a string; on IOException or null
            // body it returns "".
            g.g_2 buffer = new g.g_2();
            if (requestBody != null) {
                requestBody.a(buffer);
                return buffer.f();
            }
        } catch (IOException e) {
            Log.e("com.dalderen", "Exception occurred while reading the request body: " + e.getMessage(), e);
        }
        return "";
    }

        @Override
        public P a(D.a_2 chain) throws IOException {
            K request = chain.s();
            C httpUrl = request.g();

            // Signing headers are added only when both the token and the device id are non-empty.
            if (authToken!=null && !authToken.isEmpty() && deviceId!=null && !deviceId.isEmpty()) {
                try {
                    long timestamp = System.currentTimeMillis();
                    String reqBody = "";
                    if (request.a()!=null) {
                        reqBody = readRequestBody(request.a());
                    }
                    // The signed route is the path plus "?query" when a query exists, e.g.
                    // "/core/app/posts?afterPostId=9".
                    String route = httpUrl.c() +(httpUrl.e()!=null ? "?"+ httpUrl.e():"");
                    // The signature covers route, then body, then timestamp concatenated in that
                    // order, keyed with the auth token.
                    String sign = CryptoUtils.hmacSha256(route+reqBody+timestamp, authToken);
                    K.a_2 requestBuilder = request.f();
                    requestBuilder.a("timestamp",timestamp+"");
                    requestBuilder.a("signature",sign);
                    requestBuilder.a("deviceId",deviceId);
                    requestBuilder.a("AppVersion","133");
                    request = requestBuilder.a();
                } catch (Exception e) {
                    Log.e("com.dalderen", "Exception occurred while generating signature: " + e.getMessage(), e);
                }
            }

            P response = chain.a(request);
            // Both 401 and 403 send the user to token refresh, and the response is still returned
            // to the caller.
            if (response.c()==401 || response.c()==403) {
                H session = Application.getAppSession();
                if (session!=null) {
                    session.h().a();
                }
                ActivityNavigator.openActivity(context, RefreshTokenActivity.class, Bundle.EMPTY);
            }
            return response;
        }

}
