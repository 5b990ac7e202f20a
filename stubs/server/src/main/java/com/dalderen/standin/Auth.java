// Stand-in server: the device and token flow (/basic/app/device/*, /basic/auth/login, /core/app/profile/verify), bearer tokens and request signatures.
package com.dalderen.standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.Instant;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Auth {

    /** 24 h; -Dstandin.accessTokenSeconds=N shortens it (to see expiry and refresh happen). */
    static final Duration ACCESS_TOKEN_LIFE = Duration.ofSeconds(Long.getLong("standin.accessTokenSeconds", 24 * 60 * 60));
    static final Duration REFRESH_TOKEN_LIFE = Duration.ofDays(30);

    private final Store store;
    private final Views views;

    Auth(Store store, Views views) {
        this.store = store;
        this.views = views;
    }

    void register(Router router) {
        router.add("POST", "/basic/app/device/init", this::initDevice);
        router.add("POST", "/basic/app/device/authenticate", this::authenticateDevice);
        router.add("POST", "/basic/auth/login", this::login);
        router.add("POST", "/core/app/profile/verify", this::verifyProfile);
    }

    /** {uid} -> {totp}: a one-time code for that Firebase uid. */
    private Object initDevice(Router.Call call) {
        String uid = call.required("uid");
        String totp = store.randomDigits(6);
        store.pendingTotps.put(uid, totp);
        return Json.obj("totp", totp);
    }

    /** {uid, totp} -> {deviceId, secret}. The device belongs to the uid's user, a new anonymous one if the uid is new. */
    private Object authenticateDevice(Router.Call call) {
        String uid = call.required("uid");
        String totp = call.required("totp");
        if (!totp.equals(store.pendingTotps.get(uid))) {
            throw new ApiError(401, "Invalid or expired totp");
        }
        store.pendingTotps.remove(uid);
        Store.User user = store.userByFirebaseUid(uid);
        if (user == null) {
            user = store.newUser();
            user.firebaseUids.add(uid);
        }
        Store.Device device = new Store.Device();
        device.deviceId = "dev-" + store.randomHex(8);
        device.secret = store.randomHex(24);
        device.userId = user.id;
        store.devices.put(device.deviceId, device);
        return Json.obj("deviceId", device.deviceId, "secret", device.secret);
    }

    /**
     * Authorization: Basic base64(deviceId:secret); body {grant_type: device} or
     * {grant_type: refresh_token, refresh_token}. Answers access_token, refresh_token, expires_in
     * (seconds) and userId.
     */
    private Object login(Router.Call call) {
        Store.Device device = basicDevice(call.header("Authorization"));
        String grantType = call.required("grant_type");
        if ("refresh_token".equals(grantType)) {
            Store.Token refresh = store.tokens.get(call.required("refresh_token"));
            if (refresh == null || !refresh.refresh || !refresh.deviceId.equals(device.deviceId)
                    || refresh.expiresAt.isBefore(Instant.now())) {
                throw new ApiError(401, "Invalid or expired refresh token");
            }
            store.tokens.remove(refresh.value);
        } else if (!"device".equals(grantType)) {
            throw new ApiError(400, "Unsupported grant_type: " + grantType);
        }
        Store.Token access = newToken(device, false, ACCESS_TOKEN_LIFE);
        Store.Token refresh = newToken(device, true, REFRESH_TOKEN_LIFE);
        return Json.obj(
                "access_token", access.value,
                "refresh_token", refresh.value,
                "token_type", "bearer",
                "expires_in", ACCESS_TOKEN_LIFE.toSeconds(),
                "userId", Long.toString(device.userId));
    }

    /**
     * Bearer token plus header BasicAuth: the stand-in Firebase id token (URL-safe Base64 of
     * {uid, email, name, anonymous}). Links the device's user to that account; when another user
     * already has the email, the device (and so its tokens) moves to that user.
     */
    private Object verifyProfile(Router.Call call) {
        String idToken = call.header("BasicAuth");
        if (idToken == null || idToken.isBlank()) {
            throw new ApiError(401, "BasicAuth header with the Firebase id token is required");
        }
        Map<String, Object> claims;
        try {
            String raw = idToken.trim().replaceFirst("^Bearer\\s+", "");
            claims = Json.parseObject(new String(Base64.getUrlDecoder().decode(raw.replace("=", "")), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            throw new ApiError(401, "Firebase id token cannot be read");
        }
        String uid = Json.str(claims.get("uid"));
        String email = Json.str(claims.get("email"));
        String name = Json.str(claims.get("name"));
        if (uid == null || uid.isBlank() || email == null || email.isBlank()
                || Boolean.parseBoolean(String.valueOf(claims.get("anonymous")))) {
            throw new ApiError(400, "The id token must be of a signed-in (not anonymous) account with an email");
        }
        Store.User user = call.me;
        Store.User owner = store.userByEmail(email);
        if (owner == null && user.registered && !email.equalsIgnoreCase(user.email)) {
            // A registered user signing in with another account: that account gets a user of its own.
            owner = store.newUser();
        }
        if (owner != null && owner != user) {
            call.device.userId = owner.id;
            user = owner;
        }
        user.firebaseUids.add(uid);
        if (!user.registered) {
            user.registered = true;
            user.email = email;
            String localPart = email.substring(0, Math.max(0, email.indexOf('@')));
            String fullName = name == null || name.isBlank() ? localPart : name.trim();
            int space = fullName.indexOf(' ');
            user.firstName = space < 0 ? fullName : fullName.substring(0, space);
            user.lastName = space < 0 ? "" : fullName.substring(space + 1).trim();
            if (user.username.equals("user" + user.id)) {
                user.username = freeUsername(localPart);
            }
        }
        return views.profile(user, user);
    }

    /** A username made of \w characters (the app's @mention pattern), not yet taken. */
    String freeUsername(String wanted) {
        String base = wanted.replaceAll("[^A-Za-z0-9_]", "").toLowerCase();
        if (base.isEmpty()) {
            base = "member";
        }
        String candidate = base;
        for (int n = 2; store.userByUsername(candidate) != null; n++) {
            candidate = base + n;
        }
        return candidate;
    }

    private Store.Token newToken(Store.Device device, boolean refresh, Duration life) {
        Store.Token token = new Store.Token();
        token.value = store.randomHex(24);
        token.deviceId = device.deviceId;
        token.refresh = refresh;
        token.expiresAt = Instant.now().plus(life);
        store.tokens.put(token.value, token);
        return token;
    }

    private Store.Device basicDevice(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            throw new ApiError(401, "Authorization: Basic base64(deviceId:secret) is required");
        }
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new ApiError(401, "Authorization header cannot be read");
        }
        int colon = decoded.indexOf(':');
        Store.Device device = colon < 0 ? null : store.devices.get(decoded.substring(0, colon));
        if (device == null || !device.secret.equals(decoded.substring(colon + 1))) {
            throw new ApiError(401, "Unknown device or wrong secret");
        }
        return device;
    }

    /** The device of a valid (known, unexpired, access) bearer token; 401 otherwise. */
    Store.Device bearerDevice(String header) {
        if (header == null || !header.startsWith("Bearer ")) {
            throw new ApiError(401, "Authorization: Bearer <access token> is required");
        }
        Store.Token token = store.tokens.get(header.substring(7).trim());
        if (token == null || token.refresh) {
            throw new ApiError(401, "Unknown access token");
        }
        if (token.expiresAt.isBefore(Instant.now())) {
            throw new ApiError(401, "Access token expired");
        }
        return store.devices.get(token.deviceId);
    }

    /** The user a token belongs to now (a verify can move the device to another user). */
    Store.User userOf(Store.Device device) {
        return store.users.get(device.userId);
    }

    /**
     * Checks the signing headers when a request carries them: signature = Base64(HMAC-SHA256(key
     * = the device secret, data = route + body + timestamp)), route = encoded path plus "?" and
     * the encoded query when there is one.
     */
    void checkSignature(Router.Call call) {
        String signature = call.header("signature");
        if (signature == null) {
            return;
        }
        String timestamp = call.header("timestamp");
        Store.Device device = store.devices.get(String.valueOf(call.header("deviceId")));
        if (timestamp == null || device == null) {
            throw new ApiError(401, "Signed request without a known deviceId or a timestamp");
        }
        String route = call.path + (call.rawQuery != null ? "?" + call.rawQuery : "");
        String expected;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(device.secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            expected = Base64.getEncoder().encodeToString(mac.doFinal((route + call.rawBody + timestamp).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), signature.getBytes(StandardCharsets.UTF_8))) {
            throw new ApiError(401, "Bad request signature");
        }
    }
}
