/*
 * Checks that AuthInterceptor signs outgoing OkHttp requests, that it reacts to refused answers,
 * and that ApiServiceProvider decides whether to add it. No network is used. Each request passes
 * through the interceptor and then through a second interceptor added in call, which records the
 * request as it leaves and answers with a chosen status code. The keystore provider is installed
 * before every test, ahead of the CryptoUtils calls in the last one.
 */
package com.dalderen.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.dalderen.controllers.activities.RefreshTokenActivity;
import com.dalderen.helpers.ApiServiceProvider;
import com.dalderen.helpers.CryptoUtils;
import com.dalderen.stubs.AndroidKeyStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Request signing by AuthInterceptor with the secret CryptoUtils keeps, and its 401/403 path. */
@RunWith(RobolectricTestRunner.class)
public class RequestSigningTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The request as AuthInterceptor passed it on, captured by the closing interceptor in call;
     * each call overwrites it, so it holds only the latest request.
     */
    private Request sent;

    @Before
    public void keystore() {
        // Runs before every test; install returns at once when this class loader already has the
        // provider.
        AndroidKeyStoreProvider.install();
    }

    @Test
    public void theSignatureIsTheHmacOfRouteBodyAndTimestampKeyedWithTheSecret() throws Exception {
        String body = "{\"post\":\"hi\"}";
        // The signed text is the path with its query, then the body, then the timestamp, with no
        // separators; scheme and host are left out, as the expected value below is built the same
        // way.
        call(new AuthInterceptor(app, "s3cret", "dev-1"), new Request.Builder()
                .url("http://127.0.0.1/core/app/posts?afterPostId=9")
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build(), 200);

        // The timestamp is read back from the sent request, because the interceptor picks it at
        // send time.
        String timestamp = sent.header("timestamp");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("s3cret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String expected = Base64.getEncoder().encodeToString(
                mac.doFinal(("/core/app/posts?afterPostId=9" + body + timestamp).getBytes(StandardCharsets.UTF_8)));
        assertEquals(expected, sent.header("signature"));
        assertEquals("dev-1", sent.header("deviceId"));
        assertEquals("133", sent.header("AppVersion"));
        // The timestamp is in milliseconds since the epoch and must be within a minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(timestamp)) < 60000);
    }

    @Test
    public void withoutADeviceIdNothingIsSigned() throws Exception {
        // An empty device id is enough to skip signing, yet the request still goes out and gets
        // its 200.
        call(new AuthInterceptor(app, "s3cret", ""), new Request.Builder().url("http://127.0.0.1/core/app/posts").build(), 200);

        assertNull(sent.header("signature"));
        assertNull(sent.header("timestamp"));
    }

    @Test
    public void refusedAnswersOpenTheTokenRenewalOthersDoNot() throws Exception {
        AuthInterceptor interceptor = new AuthInterceptor(app, "s3cret", "dev-1");
        Request request = new Request.Builder().url("http://127.0.0.1/core/app/posts").build();

        // A 404 comes back unchanged and starts nothing; getNextStartedActivity gives null when no
        // activity was started.
        assertEquals(404, call(interceptor, request, 404).code());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Both 401 and 403 still return the answer to the caller, and each starts
        // RefreshTokenActivity once; getNextStartedActivity consumes the intent, so each pass sees
        // only its own.
        for (int code : new int[]{401, 403}) {
            assertEquals(code, call(interceptor, request, code).code());
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(RefreshTokenActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void theClientSignsOnlyWithAStoredSecretThatDecrypts() throws Exception {
        // A device id is stored but no SIGNATURE_SECRET yet, so the client built here must have no
        // AuthInterceptor.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("DEVICE_ID", "dev-2").commit();
        assertTrue(((OkHttpClient) ApiServiceProvider.getRetrofit(app, true).callFactory()).interceptors().stream()
                .noneMatch(interceptor -> interceptor instanceof AuthInterceptor));

        // The secret is stored in encrypted form, after checking that it decrypts back to the same
        // text.
        String stored = CryptoUtils.encrypt("s3cret");
        assertEquals("s3cret", CryptoUtils.decrypt(stored));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("SIGNATURE_SECRET", stored).commit();
        OkHttpClient client = (OkHttpClient) ApiServiceProvider.getRetrofit(app, true).callFactory();
        assertTrue(client.interceptors().stream().anyMatch(interceptor -> interceptor instanceof AuthInterceptor));
    }

    /** Sends the request through the interceptor to a stand-in network that answers with that code. */
    private Response call(AuthInterceptor interceptor, Request request, int code) throws Exception {
        // Interceptors run in the order added, so this one sees the request after AuthInterceptor
        // has added its headers, and its response is what AuthInterceptor gets back from proceed.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).addInterceptor(chain -> {
            sent = chain.request();
            return new Response.Builder().request(sent).protocol(Protocol.HTTP_1_1).code(code).message("answer")
                    .body(ResponseBody.create(MediaType.parse("application/json"), "{}")).build();
        }).build();
        return client.newCall(request).execute();
    }
}
