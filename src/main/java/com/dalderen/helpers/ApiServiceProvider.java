/*
 * Holds one shared Retrofit instance and its OkHttp client for all API services. getRetrofit
 * rebuilds both on request or while no signing interceptor has been attached, and otherwise
 * returns the cached pair; createService and createFreshService both reach it. The system property
 * dalderen.server, when set, redirects every request and the base URL. getErrorMessage turns an
 * error response body into text for the user.
 */
package com.dalderen.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dalderen.Application;
import com.dalderen.listeners.AuthInterceptor;
import com.dalderen.response.ErrorServerResponse;

import org.apache.commons.lang3.StringUtils;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class ApiServiceProvider {
    private static Retrofit retrofit;
    /**
     * Set once an AuthInterceptor has been attached and never cleared here, so every call rebuilds
     * the client until a signing key is stored; after that only a reconfigure call rebuilds it.
     */
    private static boolean authInterceptorAdded = false;

    /**
     * synchronized, so two threads cannot build and overwrite the shared instance at the same
     * time.
     */
    public synchronized static Retrofit getRetrofit(Context context, boolean reconfigure) {
        if( retrofit == null || !authInterceptorAdded || reconfigure ) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(60, TimeUnit.SECONDS);
            builder.readTimeout(120, TimeUnit.SECONDS);
            String server = System.getProperty("dalderen.server");
            if( server != null ) {
                // The calls to the app's absolute addresses (TimestampApi) go to this server too.
                HttpUrl base = HttpUrl.get(server);
                builder.addInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(chain.request().url().newBuilder()
                        .scheme(base.scheme()).host(base.host()).port(base.port()).build()).build()));
            }

            if( context != null ) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                String deviceId = prefs.getString("DEVICE_ID", "");
                String signingKey = "";
                // A decryption failure leaves the key empty, which skips the interceptor below and
                // keeps authInterceptorAdded false, so the next call tries again.
                try {
                    signingKey = CryptoUtils.decrypt(prefs.getString("SIGNATURE_SECRET", ""));
                } catch (Exception exception) {
                    Log.e("com.dalderen", "Exception occurred decrypting signature secret");
                }
                if( signingKey != null && !signingKey.isEmpty() ) {
                    builder.addInterceptor(new AuthInterceptor(context, signingKey, deviceId));
                    authInterceptorAdded = true;
                }
            }

            OkHttpClient okHttpClient = builder.build();
            // Application receives the newly built client on every rebuild, so it always holds the
            // same client as the Retrofit instance.
            Application.setAppSession(okHttpClient);

            Retrofit.Builder rBuilder = new Retrofit.Builder();
            rBuilder.baseUrl(System.getProperty("dalderen.server", "https://social-app.example"));
            rBuilder.addConverterFactory(GsonConverterFactory.create());
            rBuilder.client(okHttpClient);

            retrofit = rBuilder.build();
        }
        return retrofit;
    }

    public static <T> T createService(Class<T> serviceType, Context context) {
        return getRetrofit(context, false).create(serviceType);
    }

    /**
     * Forces a rebuild, so a key or device id stored since the last build is read again.
     */
    public static <T> T createFreshService(Class<T> serviceType, Context context) {
        return getRetrofit(context, true).create(serviceType);
    }

    public static String getErrorMessage(ResponseBody body) {
        if( body == null ) {
            return "Server connection error. Please try again";
        }
        try {
            // string() reads and consumes the body, so the body can be read only once.
            final String serverResponse = body.string();
            Gson gson = new Gson();
            ErrorServerResponse response = gson.fromJson(serverResponse, ErrorServerResponse.class);
            if( response != null ) {
                // Only two or more errors are joined, e.g. ["a","b"] gives "a, b"; with a single
                // entry or none, the top-level message is returned instead.
                if( response.getErrors() != null && response.getErrors().size() > 1 ) {
                    return StringUtils.join(response.getErrors(), ", ");
                } else if(response != null) {
                    return response.getMessage();
                }
            }
            // Reached when Gson produces no object, such as for an empty body.
            return null;
        } catch(IOException | JsonParseException exception) {
            Log.e("com.dalderen", "Exception occurred translating server error response body: " + exception);
            return "Server connection error. Please try again";
        }
    }
}
