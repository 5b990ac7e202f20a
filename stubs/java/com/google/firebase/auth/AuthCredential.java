// Stand-in for Firebase Authentication's AuthCredential (firebase-auth is not served): the account
// typed on the FirebaseUI stand-in's screen, its email and name.
package com.google.firebase.auth;

public class AuthCredential {

    final String email;
    final String displayName;

    public AuthCredential(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }
}
