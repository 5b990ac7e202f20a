package com.dalderen;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * A second user of the stand-in server, acting through the same API as the app (as curl does in
 * stubs/server/README.md), so tests can show another user's post, follow or message reaching the app.
 */
public class OtherUser {
    private static final Gson gson = new Gson();

    public final String id;
    public final String username;
    private final String token;

    private OtherUser(String id, String username, String token) {
        this.id = id;
        this.username = username;
        this.token = token;
    }

    /** Registers a device, signs in as a new account with that name, and returns the user. */
    @SuppressWarnings("unchecked")
    public static OtherUser signUp(String name) throws Exception {
        // Each call makes a fresh uid, so each signUp creates a new device and account even for a
        // repeated name.
        String uid = "other-" + UUID.randomUUID();
        // Device flow: init returns a totp for the uid, and authenticate trades that for a device
        // id and secret. Those, sent as HTTP Basic credentials, then obtain an access token.
        String totp = (String) data(call("POST", "/basic/app/device/init", null, null, map("uid", uid))).get("totp");
        Map<String, Object> device = data(call("POST", "/basic/app/device/authenticate", null, null, map("uid", uid, "totp", totp)));
        String basic = "Basic " + Base64.getEncoder().encodeToString((device.get("deviceId") + ":" + device.get("secret")).getBytes(StandardCharsets.UTF_8));
        String token = (String) data(call("POST", "/basic/auth/login", basic, null, map("grant_type", "device"))).get("access_token");
        String email = name.toLowerCase().replace(' ', '.') + "." + uid.substring(6, 14) + "@example.com";
        // The identity token is the unpadded base64url encoding of a JSON object. It holds uid,
        // email, name and anonymous.
        String idToken = Base64.getUrlEncoder().withoutPadding().encodeToString(
                gson.toJson(map("uid", uid + "-google", "email", email, "name", name, "anonymous", false)).getBytes(StandardCharsets.UTF_8));
        // The identity token travels in the BasicAuth header, and the access token travels in
        // Authorization.
        Map<String, Object> profile = data(call("POST", "/core/app/profile/verify", "Bearer " + token, idToken, map()));
        return new OtherUser((String) profile.get("id"), (String) profile.get("username"), token);
    }

    /** The app's own user on the server, with the access token the app holds, to read back what the app sent. */
    public static OtherUser appUser(Context app) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Only what the app has already stored in its preferences is read.
        return new OtherUser(prefs.getString("LOGGED_IN_USER_ID", ""), null, prefs.getString("OAUTH_ACCESS_TOKEN", ""));
    }

    /** A user already signed in elsewhere (the app's own user on a second device, say), by id and access token. */
    public static OtherUser withToken(String id, String token) {
        return new OtherUser(id, null, token);
    }

    /** Calls the server as this user and returns the answer's "data". */
    public Map<String, Object> api(String method, String path, Map<String, Object> body) throws Exception {
        // Any answer of 400 or above throws IllegalStateException with the body.
        return data(call(method, path, "Bearer " + token, null, body));
    }

    /** A GET of path with another access token (the app's, say): the answer's "data"; throws when refused. */
    public static Map<String, Object> get(String path, String accessToken) throws Exception {
        return data(call("GET", path, "Bearer " + accessToken, null, null));
    }

    /** This user's access token, for a test that calls the app's services as this user. */
    public String token() {
        return token;
    }

    public String post(String text) throws Exception {
        // This returns the server's cloudId for the post.
        return (String) api("POST", "/core/app/posts", map("post", text, "postedAt", now())).get("cloudId");
    }

    /** Comments on a post and returns the comment's id. */
    public String comment(String postId, String text) throws Exception {
        return (String) api("POST", "/core/app/posts/" + postId + "/comments", map("comment", text, "postedAt", now())).get("id");
    }

    /** The post as the server now has it with that text (the newest), or null. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> findPost(String text) throws Exception {
        // The first match is returned, in the order the server lists the posts.
        for (Map<String, Object> post : (List<Map<String, Object>>) api("GET", "/core/app/posts", null).get("posts")) {
            if (text.equals(post.get("post"))) {
                return post;
            }
        }
        return null;
    }

    public void follow(String userId) throws Exception {
        api("POST", "/core/app/users/connect", map("id", userId, "action", "FOLLOW"));
    }

    /** Sends a chat message over the HTTP fallback and returns its message id. */
    public String sendMessage(String recipientId, String text) throws Exception {
        // The sender id, a random UUID and the send time in milliseconds make each send's id
        // distinct.
        String messageId = id + "-" + UUID.randomUUID() + "-" + System.currentTimeMillis();
        // The body has the same event/payload shape as a WebSocketRequest.
        api("POST", "/core/app/chats/conversation", map("event", "CHAT_MESSAGE_NEW",
                "payload", map("message", text, "messageId", messageId, "recipientId", recipientId, "sentAt", now())));
        return messageId;
    }

    /** Puts a file on the stand-in server's storage, as the Storage stand-in does, and returns its URL. */
    public static String store(String path, byte[] bytes) throws Exception {
        String url = System.getProperty("dalderen.server", "http://127.0.0.1:8765") + "/storage/" + path;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(bytes);
        }
        // Only 200 counts as stored. Any other code, 201 included, throws.
        if (connection.getResponseCode() != 200) {
            throw new IllegalStateException("PUT " + url + " answered " + connection.getResponseCode());
        }
        return url;
    }

    public static String now() {
        // A new format is made on each call because SimpleDateFormat is not thread-safe. Times are
        // in GMT: 14:05 in a UTC+2 zone is written as 12:05:00.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    public static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        // Arguments are key, value pairs. An odd count throws ArrayIndexOutOfBoundsException, and
        // a non-String key throws ClassCastException. A later duplicate key overwrites the earlier
        // one.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> data(Map<String, Object> answer) {
        // This is null when the answer has no data field, so a chained get then throws
        // NullPointerException.
        return (Map<String, Object>) answer.get("data");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> call(String method, String path, String authorization, String basicAuth,
                                            Map<String, Object> body) throws Exception {
        String server = System.getProperty("dalderen.server", "http://127.0.0.1:8765");
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        connection.setRequestMethod(method);
        if (authorization != null) {
            connection.setRequestProperty("Authorization", authorization);
        }
        if (basicAuth != null) {
            connection.setRequestProperty("BasicAuth", basicAuth);
        }
        if (body != null) {
            // Output must be enabled before the body is written, and a request without a body
            // writes nothing.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(gson.toJson(body).getBytes(StandardCharsets.UTF_8));
            }
        }
        // The code picks the stream: getInputStream throws for error codes, so those bodies are
        // read from getErrorStream.
        int code = connection.getResponseCode();
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            String text = bytes.toString(StandardCharsets.UTF_8);
            if (code >= 400) {
                throw new IllegalStateException(method + " " + path + " answered " + code + ": " + text);
            }
            // Gson yields Doubles for every JSON number and nested maps for objects.
            return gson.fromJson(text, Map.class);
        }
    }
}
