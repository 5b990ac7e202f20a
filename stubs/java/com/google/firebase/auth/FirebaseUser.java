// Stand-in for Firebase Authentication's FirebaseUser (firebase-auth is not served): a user of the
// in-memory FirebaseAuth stand-in; its id token is the stand-in server's unsigned token.
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class FirebaseUser {

    private final String uid;
    private String email;
    private String displayName;
    private boolean anonymous;

    FirebaseUser(String uid, String email, String displayName, boolean anonymous) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.anonymous = anonymous;
    }

    public String getUid() {
        return uid;
    }

    public synchronized String getEmail() {
        return email;
    }

    public synchronized String getDisplayName() {
        return displayName;
    }

    // The stand-in sign-in screen asks for no photo.
    public Uri getPhotoUrl() {
        return null;
    }

    public synchronized boolean isAnonymous() {
        return anonymous;
    }

    /**
     * URL-safe Base64 (no padding) of {"uid","email","name","anonymous"}, unsigned; the stand-in
     * server reads it as this user.
     */
    public synchronized Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        // forceRefresh is ignored: the token is rebuilt on every call and never expires.
        try {
            JSONObject claims = new JSONObject();
            claims.put("uid", uid);
            claims.put("email", email != null ? email : JSONObject.NULL);
            claims.put("name", displayName != null ? displayName : JSONObject.NULL);
            claims.put("anonymous", anonymous);
            String token = Base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            return Tasks.forResult(new GetTokenResult(token));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Links the credential's account to this user, keeping the uid; fails when its email belongs to
     * another user. Called by the FirebaseUI stand-in for the anonymous upgrade.
     */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return FirebaseAuth.getInstance().link(this, credential);
    }

    synchronized void link(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
        this.anonymous = false;
    }
}
