// Stand-in for Firebase Authentication's FirebaseAuth (firebase-auth is not served): users live in
// this process's memory, no Google server is asked.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    // Every account signed in with an email in this process, by email.
    private static final Map<String, FirebaseUser> accounts = new HashMap<>();
    /**
     * Unlike Firebase, nothing outlives the process: after a restart there is no current user and
     * no account.
     */
    private static FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Signs in a new anonymous user with a fresh uid.
     */
    public synchronized Task<AuthResult> signInAnonymously() {
        currentUser = new FirebaseUser(newUid(), null, null, true);
        return Tasks.forResult(new AuthResult(currentUser));
    }

    /**
     * Signs in the account the credential's email belongs to, making a new one the first time.
     */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = accounts.get(credential.email);
        if (user == null) {
            user = new FirebaseUser(newUid(), credential.email, credential.displayName, false);
            accounts.put(credential.email, user);
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /**
     * Gives the current anonymous user the credential's email and name in place, keeping its uid.
     * Fails when the email already belongs to another account; FirebaseUI's stand-in reports that
     * as a merge conflict.
     */
    synchronized Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        FirebaseUser owner = accounts.get(credential.email);
        if (owner != null && owner != user) {
            return Tasks.forException(new FirebaseException(
                    "This credential is already associated with a different user account."));
        }
        user.link(credential.email, credential.displayName);
        accounts.put(credential.email, user);
        return Tasks.forResult(new AuthResult(user));
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
