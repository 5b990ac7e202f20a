// Stand-in for Firebase Authentication's GetTokenResult (firebase-auth is not served): holds the
// stand-in id token.
package com.google.firebase.auth;

public class GetTokenResult {

    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
